package RenreVik.autopilot;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Class made to encapsulate a BufferedImage, allowing for variable size.
 */
public class GlImage {

    BufferedImage image;

    /**
     * @param pixels Set pixels in the GlImage
     * @param width width of the image in pixels
     */
    public void setPixels(int[] pixels, int width) {
        BufferedImage image = new BufferedImage(width, pixels.length/width, BufferedImage.TYPE_INT_RGB);
        int pixel, r, g, b, row, column;
        for (int i = 0; i < pixels.length; i++) {
            pixel = pixels[i];
            // The source packs red in the low byte (0xBBGGRR). Rebuilding through Color gives the
            // standard RGB layout for display.
            r = pixel&0xff;
            g = (pixel>>8)&0xff;
            b = (pixel>>16)&0xff;
            // Row 0 of the pixels is the bottom of the view, row 0 of the image its top.
            row = pixels.length/width - 1 - i/width;
            column = i%width;
            image.setRGB(column, row, new Color(r,g,b).getRGB());
        }
        this.image = image;
    }

    /**
     * @return Returns the BufferedImage contained in this GlImage
     */
    public BufferedImage getImage() {
        return image;
    }
}
