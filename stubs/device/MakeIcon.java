// Stand-in device build helper: writes the plain launcher icon (one solid circle) of a stand-in app as PNG.
// Usage: java stubs/device/MakeIcon.java OUT.png RRGGBB
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class MakeIcon {
    public static void main(String[] args) throws Exception {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(Integer.parseInt(args[1], 16)));
        g.fillOval(2, 2, 44, 44);
        g.dispose();
        ImageIO.write(img, "png", new File(args[0]));
    }
}
