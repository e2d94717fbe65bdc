/*
 * Moves an animated four-direction sprite around a dark, full-screen background in a MIDP game
 * loop. The constructor loads the sprite sheet, places the sprite, shows the canvas on the static
 * display and starts a thread running run(). Each pass of that loop polls the keys, redraws and
 * flushes, then sleeps so that a frame takes about 100 ms. The static midlet and display must be
 * assigned before the constructor runs.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public class MyCanvas extends GameCanvas implements Runnable {
    
    public static MIDlet midlet;
    public static Display display;
    
    /**
     * direction picks a row of seq (0 to 3). old_direction holds the row last passed to
     * setFrameSequence, so a change of direction restarts the animation and anything else just
     * advances a frame.
     */
    int direction, old_direction;
    Sprite sprite;
    // frame sequences per direction: up, down, left, right
    int[][] seq = {
        {6, 7, 6, 8},
        {0, 1, 0, 2},
        {3, 4, 5, 4},
        {9, 10, 11, 10}};

    public void run() {
        Graphics g = getGraphics();

        int delay = 100;
        long start;
        
        while (true) {
            start = System.currentTimeMillis();

            input();
            render(g);

            flushGraphics();
            long end = System.currentTimeMillis();

            // Sleeps only the rest of the frame: a 30 ms pass sleeps 70 ms, and a pass of 100 ms
            // or more does not sleep.
            if ((end - start) < delay)
            {
                 try 
                 {
                     Thread.sleep(delay - (end - start));
                 } catch (Exception e) {}
            }
        }
    }

    public void input() {
        int keys = getKeyStates();
        
        // Every pressed key moves the sprite, but the last matching check sets the direction. Up
        // plus right moves by (10, -10) and leaves direction 3.
        if ((keys & UP_PRESSED) != 0) {
            sprite.move(0, -10);
            direction = 0;
        }
        if ((keys & DOWN_PRESSED) != 0) {
            sprite.move(0, 10);
            direction = 1;
        }
        if ((keys & LEFT_PRESSED) != 0) {
            sprite.move(-10, 0);
            direction = 2;
        }
        if ((keys & RIGHT_PRESSED) != 0) {
            sprite.move(10, 0);
            direction = 3;
        }
        if ((keys & FIRE_PRESSED) != 0) {
            midlet.notifyDestroyed();
        }
        // The sprite animates only while some key is held.
        if (keys != 0)
        {
            if (direction != old_direction)
            {
                sprite.setFrameSequence(seq[direction]);
                old_direction = direction;
            } else sprite.nextFrame();
        }
    }

    public void render(Graphics g) {
        g.setColor(30, 40, 50);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        sprite.paint(g);
    }

    public MyCanvas() {
        super(false);
        old_direction = 1;
        direction = 1;

        Image image = null;
        try {
            image = Image.createImage("/npc.png");
        } catch (Exception e) {}
        // The image holds 12 frames across and 2 rows.
        sprite = new Sprite(image, image.getWidth()/12, image.getHeight()/2);
        sprite.setFrameSequence(seq[1]);
        sprite.setPosition(50, 80);

        setFullScreenMode(true);
        display.setCurrent(this);
        (new Thread(this)).start();
    }
}
