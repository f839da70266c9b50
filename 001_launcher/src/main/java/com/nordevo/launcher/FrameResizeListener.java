package com.nordevo.launcher;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;

/**
 * Shows the resize cursor over the border band and resizes the frame from the bounds it had at the
 * press, by the pointer's travel along the grabbed edges, never below MIN_SIZE.
 */
class FrameResizeListener extends MouseMotionAdapter {
    final LauncherFrame frame;
    final JPanel glass;

    FrameResizeListener(LauncherFrame frame, JPanel glass) {
        this.frame = frame;
        this.glass = glass;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        int edge = frame.resizeEdgeAt(e.getPoint());
        // resizeEdgeAt returns a Cursor type constant or -1, so the same value both marks the band
        // and picks the cursor shown.
        glass.setCursor(Cursor.getPredefinedCursor(edge != -1 ? edge : Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        int edge = frame.resizeEdge;
        // -1 means the press was not on the border band, so this drag resizes nothing.
        if (edge == -1) return;
        Point p = e.getLocationOnScreen();
        // Travel is measured from the press and applied to the bounds saved then, not to the last
        // event's, so rounding and clamping never add up over a drag.
        int dx = p.x - frame.dragStart.x;
        int dy = p.y - frame.dragStart.y;
        Rectangle start = frame.dragBounds;
        Rectangle b = new Rectangle(start);
        int minW = LauncherFrame.MIN_SIZE.width, minH = LauncherFrame.MIN_SIZE.height;

        // West and north edges move the origin, so the opposite edge stays where it was.
        if (edge == Cursor.W_RESIZE_CURSOR || edge == Cursor.NW_RESIZE_CURSOR || edge == Cursor.SW_RESIZE_CURSOR) {
            b.width = Math.max(minW, start.width - dx);
            // Example: start x=100, width=960 and dx=-40 give width 1000 and x=60, so the right
            // edge stays at 1060; once width clamps to minW, x stops moving too.
            b.x = start.x + start.width - b.width;
        }
        if (edge == Cursor.E_RESIZE_CURSOR || edge == Cursor.NE_RESIZE_CURSOR || edge == Cursor.SE_RESIZE_CURSOR) {
            b.width = Math.max(minW, start.width + dx);
        }
        if (edge == Cursor.N_RESIZE_CURSOR || edge == Cursor.NW_RESIZE_CURSOR || edge == Cursor.NE_RESIZE_CURSOR) {
            b.height = Math.max(minH, start.height - dy);
            b.y = start.y + start.height - b.height;
        }
        if (edge == Cursor.S_RESIZE_CURSOR || edge == Cursor.SW_RESIZE_CURSOR || edge == Cursor.SE_RESIZE_CURSOR) {
            b.height = Math.max(minH, start.height + dy);
        }
        frame.setBounds(b);
        frame.validate();
    }
}
