/*
 * Places a window at one of nine screen areas by working out its top-left corner from the default
 * toolkit's screen size and the window's current size. Negative results are raised to zero before
 * setLocation is called.
 */
package Menage;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/////////////////////////////////////////////////////////////////////////
/**
 * The WindowPlacement class positions windows to particular areas of the
 * screen.
 */

public class WindowPlacement {
    /**
     * positionWindow matches these constants by value. Any other int skips every branch and leaves
     * the window at (0,0).
     */
    public static final int CENTER = 0;
    public static final int NORTH = 1;
    public static final int NORTHWEST = 2;
    public static final int NORTHEAST = 3;
    public static final int SOUTH = 4;
    public static final int SOUTHWEST = 5;
    public static final int SOUTHEAST = 6;
    public static final int WEST = 7;
    public static final int EAST = 8;


    /**
     * The window's size is read here, so it must already be set, for example by pack. A zero size
     * places the window's corner, not its centre, at the target point.
     */
    public static void positionWindow(Window window, int position) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int x_position = 0;
        int y_position = 0;
        
        if(position == CENTER) {
            // Example: a 400-wide window on a 1280-wide screen gets x = (1280-400)/2 = 440.
            x_position = (screen.width - window.getSize().width)/2;
            y_position = (screen.height - window.getSize().height)/2;
        }
        else if(position == NORTH) {
            x_position = (screen.width - window.getSize().width)/2;
            y_position = 0;
        }

        else if(position == NORTHWEST) {
            x_position = 0;
            y_position = 0;
        }
        else if(position == NORTHEAST) {
            x_position = screen.width - window.getSize().width;
            y_position = 0;
        }
        else if(position == SOUTH) {
            x_position = (screen.width - window.getSize().width)/2;
            y_position = screen.height - window.getSize().height;
        }

        else if(position == SOUTHWEST) {
            x_position = 0;
            y_position = screen.height - window.getSize().height;
        }
        else if(position == SOUTHEAST) {
            x_position = screen.width - window.getSize().width;
            y_position = screen.height - window.getSize().height;
        }

        else if(position == WEST) {
            x_position = 0;
            y_position = (screen.height - window.getSize().height)/2;
        }
        
        else if(position == EAST) {
            x_position = screen.width - window.getSize().width;
            y_position = (screen.height - window.getSize().height)/2;
        }
        
        // A window larger than the screen gives a negative coordinate. Clamping keeps its top-left
        // corner visible, and the far edge runs off the screen instead.
        if (x_position < 0) x_position = 0;
        if (y_position < 0) y_position = 0;

        window.setLocation(x_position,y_position);
    }
  
}
