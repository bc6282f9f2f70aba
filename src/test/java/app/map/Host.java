/*
 * Installs a headless microemu device of 240 by 320 once per JVM, then builds each test's GameApp
 * after resetting the static fields of GameScreen and EffectManager, which would otherwise carry
 * over from earlier tests. It also paints the open screen into an off-screen image and reads
 * single pixels back.
 */
package app.map;

import java.io.InputStream;
import javax.microedition.lcdui.Image;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// Gives microemu a headless 240x320 device once, then builds games as the host would.
final class Host {

    private static boolean ready = false;

    static GameApp newGame() throws Exception {
        if (!ready) {
            // Display, fonts and input use the J2SE implementations, resources load from the test
            // class path, and platform requests return false.
            EmulatorContext context = new EmulatorContext() {
                private final DeviceDisplay display = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();
                private final InputMethod input = new J2SEInputMethod();

                public DisplayComponent getDisplayComponent() { return null; }
                public InputMethod getDeviceInputMethod() { return this.input; }
                public DeviceDisplay getDeviceDisplay() { return this.display; }
                public FontManager getDeviceFontManager() { return this.fonts; }
                public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            // Display reads its size when GameApp builds it, so this rectangle is what
            // Display.width and Display.height hold in every test.
            DeviceImpl device = DeviceImpl.create(context, Host.class.getClassLoader(),
                    DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
            ((J2SEDeviceDisplay) device.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 240, 320));
            DeviceFactory.setDevice(device);
            ready = true;
        }
        GameScreen.mode = 0;
        GameScreen.selected = -1;
        EffectManager.alternate = false;
        return new GameApp();
    }

    /**
     * Requires an open screen and paints it once, without the game loop running.
     */
    static Image paint(GameApp game) {
        Image image = Image.createImage(240, 320);
        game.openScreen.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        // Drops the alpha byte so results compare with plain 0xRRGGBB colours.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
