package Menage;

/**
 * The version tree that the history view shows.
 */
public class RevisionForestGraph extends VersionTree
{
	/**
	 * All behaviour comes from VersionTree, built for the given version graph Id.
	 */
	public RevisionForestGraph(String versionGraphId, Menage_2 menage)
	{
		super(versionGraphId, menage);
	}
}
