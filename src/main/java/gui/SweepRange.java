package gui;

final class SweepRange
{
    int y1;
    int y2, x1, x2;
    String text;
    int textX, textY;

    /**
     * A horizontal line at y, from x 0 to width, with its text drawn at (textX, textY).
     */
    final void setHorizontal(int width, int y, String text, int textX, int textY)
    {
        this.x1 = 0;
        this.y1 = y;
        this.x2 = width;
        this.y2 = y;
        this.text = text;
        this.textX = textX;
        this.textY = textY;
    }

    /**
     * A vertical line at x, from y 0 to height, with its text drawn at (textX, textY).
     */
    final void setVertical(int x, int height, String text, int textX, int textY)
    {
        this.x1 = x;
        this.y1 = 0;
        this.x2 = x;
        this.y2 = height;
        this.text = text;
        this.textX = textX;
        this.textY = textY;
    }
}
