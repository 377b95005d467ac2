package geo;

import java.awt.Graphics;

// Le repère : passage des coordonnées réelles aux pixels du dessin et retour.
public class Repere {

    // X0, Y0 : position en pixels de l'origine
    // XMAX, YMAX : taille de la zone de dessin
    public int X0, Y0, XMAX, YMAX;
    // nombre de pixels par unité en x et en y
    public double unitex, unitey;

    public Repere(int X0, int Y0, int w, int h, double ux, double uy) {
        MAJ(X0, Y0, w, h, ux, uy);
    }

    public void MAJ(int X0, int Y0, int w, int h, double ux, double uy) {
        this.X0 = X0;
        this.Y0 = Y0;
        XMAX = w;
        YMAX = h;
        unitex = ux;
        unitey = uy;
    }

    // pixel -> réel, l'axe des y vers le haut
    public double x(int X) {
        return (X - X0) / unitex;
    }

    public double y(int Y) {
        // Pixel rows grow downward, hence Y0 - Y.
        return (Y0 - Y) / unitey;
    }

    // réel -> pixel, arrondi
    public int X(double x) {
        // Adding 0.5 before floor rounds to the nearest pixel, halves upward: 106.5 gives 107.
        return (int) Math.floor(X0 + x * unitex + 0.5);
    }

    public int Y(double y) {
        return (int) Math.floor(Y0 - y * unitey + 0.5);
    }

    // les deux axes, une graduation à chaque unité si elles ne se touchent pas
    public void trace(Graphics g) {
        g.drawLine(0, Y0, XMAX, Y0);
        g.drawLine(X0, 0, X0, YMAX);
        // The unit check sits in the loop condition, so ticks closer than 3 pixels are not drawn
        // at all.
        for (int i = (int) Math.ceil(x(0)); unitex >= 3 && i <= x(XMAX); i++) {
            g.drawLine(X(i), Y0 - 2, X(i), Y0 + 2);
        }
        // y(YMAX) is the smallest visible y, as rows grow downward.
        for (int j = (int) Math.ceil(y(YMAX)); unitey >= 3 && j <= y(0); j++) {
            g.drawLine(X0 - 2, Y(j), X0 + 2, Y(j));
        }
    }
}
