/*
 * Swing canvas that draws stacked layers of schematic elements, scaled to fit the panel and
 * centred on worldBounds. showLayers replaces all layers with one and refits the view; addLayer
 * appends a layer placed to the right of the existing ones. paintComponent and mouseClicked share
 * worldBounds and scale, so a click is mapped back to world units the same way drawing maps them
 * forward. A left click is reported to the listener as the nearest hit Composite and its layer
 * index.
 */
package gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import circuit.schematic.Bounds;
import circuit.schematic.Composite;
import circuit.schematic.SchematicElement;

final class DrawingPanel extends JComponent implements ComponentListener, MouseListener {
    // [0] - 底层
    // [N-1] - 顶层
    private final ArrayList layers = new ArrayList(0);
    /**
     * Each element's extendBounds() widens this box, so the box always covers every element in
     * every layer.
     */
    private final Bounds worldBounds = new Bounds(0, 0, 0, 0);
    /**
     * Pixels per world unit, set by updateScale. Painting and click mapping both read it, so they
     * stay consistent.
     */
    private float scale = 1;
    /**
     * May be null, in which case clicks are ignored.
     */
    private final SelectionListener listener;

    DrawingPanel(SelectionListener listener) {
        super();
        this.listener = listener;
        // 200×100 is also the floor that applyZoom keeps.
        Dimension preferredSize = new Dimension(200, 100);
        setPreferredSize(preferredSize);
        setMinimumSize(preferredSize);
        addComponentListener(this);
        addMouseListener(this);
    }

    final void reset() {
        layers.clear();
        worldBounds.minX = Integer.MAX_VALUE;
        worldBounds.maxX = 0;
        // The y range and minX are left inverted so the first accepted element sets them; maxX
        // starts at 0, the x offset addLayer gives the first layer.
        worldBounds.minY = Integer.MAX_VALUE;
        worldBounds.maxY = Integer.MIN_VALUE;
    }

    final Bounds getWorldBounds() {
        return worldBounds;
    }

    final void showLayers(ArrayList elements) {
        layers.clear();
        layers.add(elements);
        Bounds bounds = worldBounds;
        bounds.minX = bounds.minY = Integer.MAX_VALUE;
        // Inverted range, so the first element's extendBounds sets every edge.
        bounds.maxX = bounds.maxY = -Integer.MAX_VALUE;
        for (Object object : elements) {
            ((SchematicElement) object).extendBounds(bounds);
        }
        updateScale();
        repaint();
    }

    final void addLayer(ArrayList layer) {
        Bounds bounds = worldBounds;
        // Each new element moves right by the current maxX, so layers sit side by side. After
        // reset the shift is 0; if the previous maxX is 300, an element at x=10 ends at 310.
        float shift = bounds.maxX;
        layers.add(layer);
        for (Object object : layer) {
            SchematicElement element = (SchematicElement) object;
            element.shiftX(shift);
            element.extendBounds(bounds);
        }
    }

    private final void updateScale() {
        Bounds bounds = worldBounds;
        // Fits the world box plus a 50-unit margin into the panel, taking the tighter axis. For
        // example, 800 px over an x range of 750 gives 800/(750+50)=1.
        scale = Math.min(getWidth() / (bounds.maxX - bounds.minX + 50),
                getHeight() / (bounds.maxY - bounds.minY + 50));
    }

    final void applyZoom(float zoom) {
        Bounds bounds = worldBounds;
        // The preferred size is the world extent times zoom, never under 200×100; an extent of
        // 1000×400 at zoom 0.5 gives 500×200.
        Dimension preferredSize = new Dimension(
                Math.max(200, (int) ((bounds.maxX - bounds.minX) * zoom)),
                Math.max(100, (int) ((bounds.maxY - bounds.minY) * zoom)));
        setPreferredSize(preferredSize);
        setMinimumSize(preferredSize);
        updateScale();
        // revalidate lets the parent lay the panel out again. If its size changes,
        // componentResized recomputes the scale from the new size.
        revalidate();
        repaint();
    }

    /**
     * Draws every layer at scale 1. xoffset and yoffset first serve as the width and height of the
     * area to clear, then become the centring offsets.
     */
    final void drawLayers(Graphics xgraphics, float xoffset, float yoffset) {
        xgraphics.setColor(SchematicElement.backgroundColor);
        xgraphics.fillRect(0, 0, (int) xoffset, (int) yoffset);
        Bounds bounds = worldBounds;
        yoffset = 0.5f * (yoffset + (bounds.minY + bounds.maxY));
        xoffset = 0.5f * (xoffset - (bounds.minX + bounds.maxX));
        for (Object layer : layers) {
            for (Object element : (ArrayList) layer) {
                ((SchematicElement) element).draw((Graphics2D) xgraphics, xoffset, yoffset, 1);
            }
        }
    }

    @Override
    protected final void paintComponent(Graphics xgraphics) {
        int width = getWidth(), height = getHeight();
        xgraphics.setColor(SchematicElement.backgroundColor);
        xgraphics.fillRect(0, 0, width, height);
        Bounds bounds = worldBounds;
        // Centres the world box in the panel. The y term is added rather than subtracted, which
        // matches mouseClicked's mapping, where world y grows upward.
        float yoffset = 0.5f * (height + scale * (bounds.minY + bounds.maxY));
        float xoffset = 0.5f * (width - scale * (bounds.minX + bounds.maxX));

        for (Object layer : layers) {
            for (Object element : (ArrayList) layer) {
                ((SchematicElement) element).draw((Graphics2D) xgraphics, xoffset, yoffset, scale);
            }
        }
    }

    @Override
    public final void componentResized(ComponentEvent event) {
        updateScale();
        repaint();
    }

    @Override
    public final void componentMoved(ComponentEvent event) {
    }

    @Override
    public final void componentShown(ComponentEvent event) {
        updateScale();
    }

    @Override
    public final void componentHidden(ComponentEvent event) {
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        if (listener == null || !SwingUtilities.isLeftMouseButton(event)) {
            return;
        }
        // Undoes the centring: the click's pixel offset from the panel centre is divided by scale
        // and added to the world box's midpoint as computed through width() and height(). Screen y
        // is flipped.
        float ux = worldBounds.minX + (event.getX() - 0.5f * getWidth()) / scale + 0.5f * worldBounds.width();
        float uy = worldBounds.minY + (0.5f * getHeight() - event.getY()) / scale + 0.5f * worldBounds.height();
        float mindist = Integer.MAX_VALUE;
        Composite candidate = null;
        int hitlayer = 0;
        int nlayers = layers.size();
        // Only Composite elements whose hitTest returns non-null count, and the distance is
        // measured to the returned composite. The strict < keeps the first of equal distances, so
        // lower layers and earlier elements win ties.
        for (int layeri = 0; layeri < nlayers; ++layeri) {
            for (Object object : (ArrayList) layers.get(layeri)) {
                Composite composite;
    			Object object2;
                if ((object2 = object) instanceof Composite && ((composite = ((Composite) object2).hitTest(ux, uy)) != null)) {
                    float curdistance = composite.distanceSquaredTo(ux, uy);
                    if (curdistance < mindist) {
                        mindist = curdistance;
                        candidate = composite;
                        hitlayer = layeri;
                    }
                }
            }
        }
        if (candidate != null) {
            listener.onSelected(hitlayer, candidate);
        }
    }

    @Override
    public final void mousePressed(MouseEvent event) {
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
    }
}
