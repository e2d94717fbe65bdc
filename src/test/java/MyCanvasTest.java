/*
 * Drives the game's MIDlet in MicroEmulator without a window and checks its canvas from outside.
 * start boots the emulator, waits until a MyCanvas is current and keeps it in a static field that
 * every test reads. The tests run in name order and share one game: job1 checks the opening state
 * and pause/resume, job2 holds direction keys and checks the 10-pixel steps, frame sequence and
 * frame, and job3 presses fire.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the game in MicroEmulator and presses keys as the keypad does; quit ends the MIDlet, so it runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyCanvasTest {

    /**
     * Set once in start, so each test sees the sprite where the previous test left it.
     */
    static MyCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
        // display is checked for null first because it may still be unset when polling begins.
        await("canvas not shown", () -> MyCanvas.display != null && MyCanvas.display.getCurrent() instanceof MyCanvas);
        canvas = (MyCanvas) MyCanvas.display.getCurrent();
    }

    // Polls until done, failing after 10 s: the loop paces itself at about 100 ms a pass.
    static void await(String failure, BooleanSupplier done) throws Exception {
        // Once the deadline passes, assertTrue fails with the message, so a condition that is
        // never met fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue(failure, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static DisplayAccess keypad() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // The frame sequence the emulator's Sprite plays.
    static int[] sequence() throws Exception {
        // Reads the private field by name, so this only works with a Sprite class that declares a
        // field called sequence.
        Field f = Sprite.class.getDeclaredField("sequence");
        f.setAccessible(true);
        return (int[]) f.get(canvas.sprite);
    }

    // Holds the key until the sprite has made `passes` steps, then releases it.
    static void hold(int action, int passes) throws Exception {
        int x = canvas.sprite.getX(), y = canvas.sprite.getY();
        // Maps the game action to the device key code, so the press takes the same path as a real
        // keypad.
        int key = canvas.getKeyCode(action);
        keypad().keyPressed(key);
        // Each step moves 10 pixels, so passes 3 waits for 30. More steps may land before the
        // release, which is why callers accept any multiple of 10 at or above that.
        await("sprite did not move", () -> Math.abs(canvas.sprite.getX() - x) + Math.abs(canvas.sprite.getY() - y) >= 10 * passes);
        keypad().keyReleased(key);
        // Lets a step still in progress finish, so the caller reads a settled position.
        Thread.sleep(300);
    }

    @Test
    public void job1Start() throws Exception {
        assertEquals(50, canvas.sprite.getX());
        assertEquals(80, canvas.sprite.getY());
        assertArrayEquals(canvas.seq[1], sequence());
        assertEquals(0, canvas.sprite.getFrame());

        // Pause and resume: the same canvas stays on, with no second loop.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(300);
        assertSame(canvas, MyCanvas.display.getCurrent());
    }

    @Test
    public void job2Walk() throws Exception {
        int x = canvas.sprite.getX(), y = canvas.sprite.getY();
        hold(Canvas.RIGHT, 3);
        int dx = canvas.sprite.getX() - x;
        assertEquals(y, canvas.sprite.getY());
        assertTrue("moved " + dx, dx >= 30 && dx % 10 == 0);
        assertEquals(3, canvas.direction);
        assertArrayEquals(canvas.seq[3], sequence());
        // The first step shows frame 0, so dx 30 means 3 steps and (3 - 1) % 4 gives frame 2.
        assertEquals((dx / 10 - 1) % 4, canvas.sprite.getFrame());

        x = canvas.sprite.getX();
        hold(Canvas.UP, 1);
        int dy = y - canvas.sprite.getY();
        assertEquals(x, canvas.sprite.getX());
        assertTrue("moved " + dy, dy >= 10 && dy % 10 == 0);
        assertEquals(0, canvas.direction);
        assertArrayEquals(canvas.seq[0], sequence());
        assertEquals((dy / 10 - 1) % 4, canvas.sprite.getFrame());
    }

    @Test
    public void job3Quit() throws Exception {
        // Kept so the await can tell when the bridge no longer returns this MIDlet after fire.
        Object game = MIDletBridge.getCurrentMIDlet();
        keypad().keyPressed(canvas.getKeyCode(Canvas.FIRE));
        await("MIDlet not ended", () -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
