import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

    MyCanvas mc;

    // Runs again on each resume; the canvas and its loop are made once.
    public void startApp() {
        if (mc == null) mc = new MyCanvas();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public Midlet() {
        // Set before startApp, because the MyCanvas constructor already calls display.setCurrent.
        MyCanvas.midlet = this;
        MyCanvas.display = Display.getDisplay(this);
    }
}
