/*
 * Shows the drone's left and right camera images side by side. setPixels loads both GlImages with
 * the same width, and paintComponent scales each image into a size-by-size square that meets the
 * other at the panel's center line.
 */
package RenreVik.autopilot.UI;

import RenreVik.autopilot.GlImage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class DroneCamerasPanel extends JPanel {

    private GlImage leftImage = new GlImage();
    private GlImage rightImage = new GlImage();


    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Example: a 400x150 panel gives size min(200, 150) = 150, so the left image spans x
        // 50..200 and the right x 200..350, both starting at y 0.
        float size = Math.min(getWidth() / 2, getHeight());
        BufferedImage left = leftImage.getImage();
        BufferedImage right = rightImage.getImage();
        if (left != null) {
            AffineTransform a = AffineTransform.getTranslateInstance(getWidth() / 2 - size, (getHeight() - size) / 2f);
            // size is a float, so this division stretches an image of any resolution to exactly
            // size pixels per side.
            a.scale(size / left.getWidth(), size / left.getHeight());
            ((Graphics2D) g).drawImage(left, a, null);
        }
        if (right != null) {
            AffineTransform a = AffineTransform.getTranslateInstance(getWidth() / 2, (getHeight() - size) / 2f);
            a.scale(size / right.getWidth(), size / right.getHeight());
            ((Graphics2D) g).drawImage(right, a, null);
        }
        g.setColor(Color.BLACK);
        g.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());
    }

    public void setPixels(int[] leftPixels, int[] rightPixels, int width) {
        leftImage.setPixels(leftPixels, width);
        rightImage.setPixels(rightPixels, width);
    }
}
