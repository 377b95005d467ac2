/*
 * Tests drive the chtgtes window end to end: each test starts it through main on the event thread,
 * takes the last visible frame and the first component of its content pane as the panel, then
 * fills text fields, fires button actions or dispatches mouse events. After each step the panel is
 * painted into an offscreen image, and the Yf and Yg pixel rows are copied at the same moment so
 * assertions read one consistent frame. Every call that touches the panel goes through
 * invokeAndWait, so the steps run on the event thread in order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.DoubleUnaryOperator;

import geo.Repere;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Chaque test ouvre la fenêtre par main() puis la pilote par ses champs et ses gestionnaires.
public class chtgtesTest {

    chtgtes appli;
    Frame fenetre;
    // ce que montre le dernier dessin, copié pendant qu'il est fait : l'image et les deux courbes
    BufferedImage ecran;
    /**
     * One screen row per pixel column; the tests treat a negative value as a column with nothing
     * drawn, and verifie expects -1 where the formula is undefined.
     */
    int[] Yf, Yg;

    @Before
    public void ouvre() throws Exception {
        // R, O, I, D et img sont statiques : chaque fenêtre repart de zéro
        chtgtes.R = null;
        chtgtes.img = null;
        EventQueue.invokeAndWait(() -> chtgtes.main(new String[0]));
        // Keeping the last visible frame only works because ferme disposed the previous test's
        // window.
        for (Frame f : Frame.getFrames()) {
            if (f.isVisible()) {
                fenetre = f;
            }
        }
        appli = (chtgtes) ((javax.swing.JFrame) fenetre).getContentPane().getComponent(0);
        // Paints once so ecran, Yf and Yg are filled before a test body reads them.
        peint();
    }

    @After
    public void ferme() throws Exception {
        EventQueue.invokeAndWait(() -> fenetre.dispose());
    }

    private void peint() throws Exception {
        EventQueue.invokeAndWait(() -> {
            // Painting into an image the panel's size lets tests read exact pixel colours instead
            // of the screen's.
            ecran = new BufferedImage(appli.getWidth(), appli.getHeight(), BufferedImage.TYPE_INT_RGB);
            appli.paint(ecran.getGraphics());
            Yf = appli.Yf.clone();
            Yg = appli.Yg.clone();
        });
    }

    private void clique(Button b) throws Exception {
        // Calls the handler directly with the button as source instead of simulating a click, then
        // repaints.
        EventQueue.invokeAndWait(() -> appli.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "Ok")));
        peint();
    }

    private void souris(int id, int X, int Y) throws Exception {
        // No repaint here: tire paints mid-drag, and other callers call peint when they need it.
        EventQueue.invokeAndWait(() -> appli.dispatchEvent(new MouseEvent(appli, id, 0, 0, X, Y, 1, false)));
    }

    private void tire(int X1, int Y1, int X2, int Y2) throws Exception {
        souris(MouseEvent.MOUSE_PRESSED, X1, Y1);
        souris(MouseEvent.MOUSE_DRAGGED, X2, Y2);
        // Painted before the release, while the dragged point is still marked as moving.
        peint();
        souris(MouseEvent.MOUSE_RELEASED, X2, Y2);
    }

    private Color couleur(int X, int Y) {
        // The Color(int) constructor drops the alpha byte, so the result compares equal to
        // Color.BLUE or Color.GREEN.
        return new Color(ecran.getRGB(X, Y));
    }

    // y' = 1/(1+x^2) depuis D(0, 1) a pour solution exacte f(x) = atan(x)+1
    @Test
    public void demarrage() throws Exception {
        int n = 0;
        // Where Yg has a point, it must lie within 6 pixels of Yf and be blue; where Yg is absent
        // and its four neighbours sum to -4, as when all are -1, the Yf pixel must be green.
        for (int X = 0; X < chtgtes.R.XMAX; X++) {
            if (Yg[X] >= 0) {
                assertEquals("colonne " + X, Yf[X], Yg[X], 6);
                assertEquals(Color.BLUE, couleur(X, Yg[X]));
                n++;
            } else if (X > 1 && X < chtgtes.R.XMAX - 2
                    && Yg[X - 2] + Yg[X - 1] + Yg[X + 1] + Yg[X + 2] == -4) {
                // à l'écart des points bleus
                assertEquals(Color.GREEN, couleur(X, Yf[X]));
            }
        }
        assertTrue(n > 70);
    }

    // Ok relit y', x0, y0, pas puis le repère ; une unité qui n'est pas positive est gardée
    @Test
    public void ok() throws Exception {
        // tf gets exp(x), the exact solution of y' = y through (0, 1), so both rows should agree
        // within 4 pixels wherever Yf is on screen.
        appli.tg.setText("y");
        appli.tf.setText("exp(x)");
        appli.tx0.setText("0");
        appli.ty0.setText("1");
        appli.tpas.setText("0.01");
        clique(appli.ok);
        Repere R = chtgtes.R;
        int n = 0;
        for (int X = 0; X < R.XMAX; X++) {
            if (Yf[X] >= 0 && Yf[X] < R.YMAX) {
                assertEquals("colonne " + X, Yf[X], Yg[X], 4);
                n++;
            }
        }
        assertTrue(n > 200);

        appli.tXO.setText("100");
        appli.tYO.setText("400");
        appli.tux.setText("20");
        // The asserts show the non-positive -5 is refused: unitey stays at its previous 50 and the
        // field is rewritten "50.0".
        appli.tuy.setText("-5");
        clique(appli.ok1);
        assertEquals(100, R.X0);
        assertEquals(400, R.Y0);
        assertEquals(20.0, R.unitex, 0);
        assertEquals(50.0, R.unitey, 0);
        assertEquals("50.0", appli.tuy.getText());
        // With X0 = 100 and unitex = 20, column 300 is x = 10, so Yf must already follow the new
        // repère.
        assertEquals(R.Y(Math.exp(R.x(300))), Yf[300]);
    }

    private void verifie(String formule, DoubleUnaryOperator f) throws Exception {
        appli.tf.setText(formule);
        clique(appli.ok);
        Repere R = chtgtes.R;
        for (int X = 0; X < R.XMAX; X++) {
            double y = f.applyAsDouble(R.x(X));
            // A NaN value expects -1; anything else must be within one pixel of the rounded row.
            assertEquals(formule + " en " + X, Double.isNaN(y) ? -1 : R.Y(y), Yf[X], 1);
        }
    }

    // f(x) est tracé d'après sa valeur en chaque pixel, sauf hors du domaine
    @Test
    public void formules() throws Exception {
        // These cover implicit products like 3(x+1) and 2x, ^, unary minus, constants and ent
        // compared with floor.
        verifie("1+2*x^2-x/4", x -> 1 + 2 * x * x - x / 4);
        verifie("3(x+1)-2x", x -> 3 * (x + 1) - 2 * x);
        verifie("-x^2+2^x*3", x -> -x * x + Math.pow(2, x) * 3);
        // sqrt needs x >= 0 and acos needs |x| <= 5, so columns outside 0..5 expect -1.
        verifie("sqrt(x)*acos(x/5)+ln(x+5)", x -> Math.sqrt(x) * Math.acos(x / 5) + Math.log(x + 5));
        verifie("abs(sin(x))-cos(x)*exp(-x)+atan(x)", x -> Math.abs(Math.sin(x)) - Math.cos(x) * Math.exp(-x) + Math.atan(x));
        verifie("max(x,1)+min(x,0)*pi-e+ent(x)", x -> Math.max(x, 1) + Math.min(x, 0) * Math.PI - Math.E + Math.floor(x));

        // un nom inconnu : erreur de syntaxe et rien n'est tracé
        appli.tf.setText("foo(x)");
        clique(appli.ok);
        assertTrue(appli.erreurf);
        // Every third row of every column is sampled; no pure green or blue may appear.
        for (int X = 0; X < chtgtes.R.XMAX; X++) {
            for (int Y = 0; Y < chtgtes.R.YMAX; Y += 3) {
                Color c = couleur(X, Y);
                assertTrue(!c.equals(Color.GREEN) && !c.equals(Color.BLUE));
            }
        }
    }

    // D change x0, y0 ; O déplace l'origine ; I change les unités
    @Test
    public void souris() throws Exception {
        Repere R = chtgtes.R;
        tire(R.X(0), R.Y(1), 275, 200);
        assertEquals(1.0, appli.x0, 1e-9);
        assertEquals(2.0, appli.y0, 1e-9);
        assertEquals("1.0", appli.tx0.getText());
        assertEquals("2.0", appli.ty0.getText());
        assertEquals(200, Yg[275]);

        // Dropping O sets X0 and Y0 to the release pixel.
        tire(R.X(0), R.Y(0), 325, 400);
        assertEquals(325, R.X0);
        assertEquals(400, R.Y0);
        assertEquals("325", appli.tXO.getText());
        assertEquals("400", appli.tYO.getText());

        tire(R.X(1), R.Y(1), 425, 250);
        assertEquals(100.0, R.unitex, 0);
        assertEquals(150.0, R.unitey, 0);
        assertEquals("100.0", appli.tux.getText());

        souris(MouseEvent.MOUSE_MOVED, R.X(1), R.Y(1));
        assertEquals(Cursor.HAND_CURSOR, appli.getCursor().getType());
        souris(MouseEvent.MOUSE_MOVED, 600, 600);
        assertEquals(Cursor.DEFAULT_CURSOR, appli.getCursor().getType());

        // les coordonnées de la souris s'affichent au-dessus du panneau du bas
        int bas = appli.getComponent(1).getY();
        peint();
        // A 150 by 40 strip just above the bottom panel must change once the mouse hovers a point.
        int[] avant = ecran.getRGB(0, bas - 40, 150, 40, null, 0, 150);
        souris(MouseEvent.MOUSE_MOVED, R.X(1), R.Y(1));
        peint();
        assertFalse(Arrays.equals(avant, ecran.getRGB(0, bas - 40, 150, 40, null, 0, 150)));
    }
}
