/*
 * Draws the balls the drone sees as colored circles, projected onto the panel with the given
 * matrix, and lets the user pick one with the mouse. Balls are kept sorted from far to near, so
 * nearer balls are painted over farther ones. Each paint records which ball is under the mouse,
 * and releasing the button makes that ball the direct target returned by getDirectTargetColor.
 */
package RenreVik.autopilot.UI;

import Utilities.Matrix4f;
import Utilities.Vector4f;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JPanel;

public class TargetVisualisationPanel extends JPanel implements MouseMotionListener, MouseListener {
    private Matrix4f projection;
    private Point mousePos;
    /**
     * Sorted by descending vector length. signum keeps small differences such as 0.3 from
     * truncating to 0 in the int cast, but two balls of exactly equal length compare equal and
     * only one of them is kept.
     */
    private TreeSet<Map.Entry<Integer, Vector4f>> ballsAndPositions = new TreeSet<>((e1, e2) ->
            (int) Math.signum(e2.getValue().getLength() - e1.getValue().getLength()));

    /**
     * -1 means no ball; hoveredColor is rebuilt on every paint.
     */
    private int hoveredColor = -1;
    private int directTargetColor = -1;

    public TargetVisualisationPanel() {
        addMouseMotionListener(this);
        addMouseListener(this);
    }

    public void setVisibleBalls(HashMap<Integer, Vector4f> ballsAndPositions) {
        this.ballsAndPositions.clear();
        this.ballsAndPositions.addAll(ballsAndPositions.entrySet());
    }

    public void setProjection(Matrix4f projection) {
        this.projection = projection;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        int drawSize = Math.min(getWidth(), getHeight());

        g.setColor(Color.WHITE);
        g.fillRect(0, 0, drawSize, drawSize);

        if (projection == null) {
            return;
        }

        hoveredColor = -1;

        // Iterates over a copy of the set; the clear at the end empties only the copy.
        TreeSet<Map.Entry<Integer, Vector4f>> ballsAndPositions = (TreeSet<Map.Entry<Integer, Vector4f>>) this.ballsAndPositions.clone();
        synchronized (ballsAndPositions) {
            for (Map.Entry<Integer, Vector4f> e : ballsAndPositions) {
                drawBall(e.getKey(), e.getValue(), drawSize, g);
            }
        }
        ballsAndPositions.clear();
        g.setColor(Color.BLACK);
    }

    public void drawBall(int c, Vector4f position, int drawSize, Graphics g) {
        // The key is decoded with the low byte as red, the middle byte as green and the high byte
        // as blue: 0x102030 gives red 0x30, green 0x20 and blue 0x10.
        Color color = new Color(c & 0x0000ff, (c & 0x00ff00) >> 8, (c & 0xff0000) >> 16);
        g.setColor(color);

        Vector4f clipPosition = position.leftMult(projection);
        // The perspective division by w gives the GL coordinates.
        Vector4f circleCenter = clipPosition.multiply(1 / clipPosition.w).leftMult(getGlToNormalCoordMatrix(drawSize));
        // Projects a point 0.5 world units further along x, takes its clip-space distance from the
        // center, divides by w and scales by drawSize/2, rounding up.
        int circleRadius = (int) Math.ceil(position.add(new Vector4f(0.5f, 0, 0, 0)).leftMult(projection).add(clipPosition.getInverted()).getLength() / clipPosition.w * drawSize / 2);

        g.fillOval((int) circleCenter.x - circleRadius, (int) circleCenter.y - circleRadius, 2 * circleRadius, 2 * circleRadius);
        g.setColor(Color.BLACK);
        if (c == directTargetColor) {
            g.drawLine((int) circleCenter.x - 3, (int) circleCenter.y - 3, (int) circleCenter.x + 3, (int) circleCenter.y + 3);
            g.drawLine((int) circleCenter.x - 3, (int) circleCenter.y + 3, (int) circleCenter.x + 3, (int) circleCenter.y - 3);
        }
        if (mousePos == null) {
            return;
        }
        // Balls are drawn far to near, so where circles overlap, the nearest ball under the mouse
        // sets hoveredColor last.
        if ((circleCenter.x - mousePos.x) * (circleCenter.x - mousePos.x) + (circleCenter.y - mousePos.y) * (circleCenter.y - mousePos.y) <= circleRadius * circleRadius) {
            hoveredColor = c;
            g.drawOval((int) circleCenter.x - circleRadius, (int) circleCenter.y - circleRadius, 2 * circleRadius, 2 * circleRadius);
        }
    }

    /**
     * Translating by (1, -1) and scaling by (size/2, -size/2) maps GL x -1..1 to 0..size and GL y
     * 1..-1 to 0..size, which flips y for screen coordinates.
     */
    private Matrix4f getGlToNormalCoordMatrix(int size) {
        return Matrix4f.getTranslationMatrix(new Vector4f(1, -1, 0, 0))
                .leftMult(Matrix4f.getScaleMatrix(new Vector4f(size / 2f, -size / 2f, 1, 1)));
    }

    public int getDirectTargetColor() {
        return directTargetColor;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        mousePos = e.getPoint();
    }

    /**
     * Uses the hover found at the last paint, so releasing away from any ball sets -1; mouseMoved
     * does not repaint, so the hover can lag until the next repaint.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        directTargetColor = hoveredColor;
    }

    /**
     * The remaining MouseListener methods are required by the interface and do nothing here.
     */
    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {

    }


    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }
}
