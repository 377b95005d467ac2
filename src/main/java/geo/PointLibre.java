package geo;

import java.awt.Graphics;

// Un point que l'on déplace à la souris : O, I et D.
public class PointLibre {

    // demi-taille en pixels de la croix et de la zone où on le saisit
    static final int L = 4;

    // coordonnées réelles
    public double x, y;
    // vrai pendant que la souris le tire
    public boolean deplace;

    public PointLibre(double x, double y) {
        MAJ(x, y);
    }

    public void MAJ(double x, double y) {
        this.x = x;
        this.y = y;
    }

    // le pixel (X, Y) est-il sur le point ?
    public boolean zone(int X, int Y, Repere R) {
        // A square of 2L+1 = 9 pixels per side, centred on the point's rounded pixel; the edges
        // count.
        return Math.abs(X - R.X(x)) <= L && Math.abs(Y - R.Y(y)) <= L;
    }

    // suit la souris s'il est en déplacement
    public void bouge(int X, int Y, Repere R) {
        if (deplace) {
            // The point takes the real value of the mouse pixel, so it moves in steps of one
            // pixel.
            MAJ(R.x(X), R.y(Y));
        }
    }

    // une petite croix et le nom
    public void trace(String nom, Repere R, Graphics g) {
        int X = R.X(x);
        int Y = R.Y(y);
        g.drawLine(X - L, Y, X + L, Y);
        g.drawLine(X, Y - L, X, Y + L);
        g.drawString(nom, X + L + 1, Y - L - 1);
    }
}
