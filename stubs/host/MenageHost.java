// Stand-in for the host environment that runs the editor beside its other editors; the host
// can't be had here. It opens the document file named on the command line (an empty document
// when the file does not exist), starts the editor on it, prints each request to focus the other
// editors, and writes the document back to the file when the main window closes.
package host;

import Menage.MenageC2Component;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatModel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

public class MenageHost {
    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        String url = file.toURI().toString();
        XArchFlatModel xArch = new XArchFlatModel();
        if (file.exists()) {
            xArch.readXArch(url, file);
        } else {
            xArch.createXArch(url);
        }
        SwingUtilities.invokeAndWait(() -> {
            MenageC2Component editor = new MenageC2Component(xArch, url, element -> System.out.println(
                    "Focus other editors on " + xArch.getType((ObjRef) element) + " " + xArch.get((ObjRef) element, "Id")));
            editor.getMainFrame().addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    try {
                        xArch.writeXArch(url, file);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    System.exit(0);
                }
            });
        });
    }
}
