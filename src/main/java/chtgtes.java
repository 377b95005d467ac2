import geo.PointLibre;
import geo.Repere;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JFrame;

public class chtgtes extends Panel implements MouseListener, MouseMotionListener, ActionListener {

    static final long serialVersionUID = 220926L;

    // les objets graphiques
    static Image img;
    static Graphics g;
    static Repere R;
    static PointLibre O, I, D;
    TextField tf, tg, tux, tuy, tx0, ty0, tpas, tXO, tYO;
    Button ok, ok1;

    // pour le traitement des formules
    static StringTokenizer st;

    // Le résultat de l'analyse d'une formule est stocké dans listef
    // (listeg pour y') en notation polonaise inverse
    // et nlistef donne le nombre de termes de la suite
    // qui commence par l'indice 0.
    // Cf. la méthode image.
    //  - 0 v --- la constante v (le 0 la distingue des opérateurs)
    //  - 1 --- x
    //  - 2 --- y
    // -1 --- pi
    // -2 --- e
    //  - 3 --- abs    (valeur absolue)
    //  - 4 --- sqrt   (racine carrée)
    //  - 5 --- ln     (logarithme népérien)
    //  - 6 --- exp
    //  - 7 --- sin
    //  - 8 --- cos
    //  - 9 --- tan
    // 10 --- asin
    // 11 --- acos
    // 12 --- atan
    // 13 --- ent
    // 14 --- rnd
    // 15 --- max
    // 16 --- min
    // 20 --- puissance ^
    // 21 --- multiplication *
    // -21 --- division /
    // 22 --- addition +
    // -22 --- soustraction -
    double[] listef, listeg;
    int nlistef, nlisteg, maxf, maxg;
    int epaisseur;
    int[] Yf;
    int[] Yg;
    boolean erreur, erreurf, erreurg, der, dernbr, resval, formulef, paffpan;
    int X, Y;
    // Lseg : demi-longueur des segments de tangente
    // Xpas, Ypas : écart en pixels entre les tangentes en X et en Y
    int Lseg, Xpas, Ypas;
    // X0, Y0 : position en pixels de l'origine Oxy
    int X0, Y0;
    // la pile d'évaluation des formules
    double[] pile;
    int npile;
    // pour rnd
    Random rnd;
    // les unités en x, en y,
    // le pas, x0, y0 pour le tracé de la solution
    // et les bornes.
    double ux, uy, pas, x0, y0, xmin, xmax;
    String sux = "ux", suy = "uy", spas = "pas", sx0 = "x0", sy0 = "y0",
            syp = "y'=", sfx = "f(x)=", sXO = "XO", sYO = "YO";
    // la police de mes labels
    Font f = new Font("SansSerif", Font.PLAIN, 10);
    // gris très clair
    Color gristresclair = new Color(224, 224, 224);

    // les demi-segments des tangentes
    int[][] dX;
    int[][] dY;
    // pour le décorticage du texte
    String chiffres = "0123456789.";
    String lettres = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    int w, h;

    // insère les * implicites puis découpe la formule en tokens
    private void analyse(boolean formulef) {
        this.formulef = formulef;
        erreur = false;

        // The text is upper-cased so X, PI and the function names match whatever case was typed.
        String sf = ((this.formulef) ? tf.getText() : tg.getText()).toUpperCase().trim();
        String sg = "";
        String mot = "";
        char ca, cprec = ' ';
        boolean pchif, chif, palph, alph, ouvrante = false;
        boolean espace = false;

        // on parcourt la chaîne en la construisant
        for (int i = 0; i < sf.length(); i++) {
            // les espaces servent à délimiter
            // on s'occupe d'eux au prochain caractère
            if ((ca = sf.charAt(i)) == ' ') {
                espace = true;
            } else {
                // classement du caractère précédent et du caractère courant
                pchif = (chiffres.indexOf(cprec) >= 0);
                palph = (lettres.indexOf(cprec) >= 0);
                chif = (chiffres.indexOf(ca) >= 0);
                alph = (lettres.indexOf(ca) >= 0);
                ouvrante = (ca == '(');
                boolean pfermante = (cprec == ')');

                // on ajoute une éventuelle lettre à un mot
                if (palph) {
                    mot += cprec;
                }

                // A word that is a known function name (code other than 0) must not get a "*"
                // before its "(", otherwise "sin(x)" would become "sin*(x)".
                boolean pasfonction = (opCodeOf(mot) == 0);
                boolean pvar = (palph && pasfonction);

                // A "*" is inserted wherever two factors touch: numbers or variables separated by
                // a space, a number followed by a letter or "(", a variable followed by a digit or
                // "(", or ")" followed by a digit, letter or "(". So "2x" becomes "2*x" and
                // "(x)(x)" becomes "(x)*(x)".
                if ((espace && pchif && chif) || // les nombres ne sont pas délimités
                        (espace && pvar && alph) || // les variables non plus
                        (pchif && (alph || ouvrante)) || //  8.x ou 8(...
                        (pvar && (chif || ouvrante)) || //  x5 ou x(...
                        (pfermante && (chif || alph || ouvrante))) // (...)5 ou (...)x ou (...)(...
                    // il faut un * entre les deux
                    {
                    sg += "*";
                } else if (!pasfonction && chif) {
                    // un opérateur suivi d'un nombre : on les sépare par un espace
                    sg += " ";
                }
                cprec = ca;
                espace = false;
                // The current word is kept only while letters keep following letters and the word
                // is not yet a known name; anything else starts a new word.
                if (!alph || !pvar) {
                    mot = "";
                }
            }
            // tout ce qui n'est pas espace est conservé et reporté
            sg += ca;
        }

        // découpage en tokens, les délimiteurs étant eux-mêmes des tokens
        st = new StringTokenizer(sg, "()*+-/^,", true);

        // on renseigne une nouvelle formule
        if (this.formulef) {
            nlistef = 0;
        } else {
            nlisteg = 0;
        }
        parse();
        if (this.formulef) {
            erreurf = erreur;
        } else {
            erreurg = erreur;
        }
    }

    private void parse() {
        der = true;
        for (int i = 0;; ++i) {
            // Reading stops when the tokens run out or a token yields -1: a closing parenthesis,
            // or an empty string after trimming.
            if (!st.hasMoreTokens() || (parseToken(i) == -1)) {
                break;
            }
        }
    }

    // le prochain token non vide
    private String suivant() {
        String s = "";
        while (st.hasMoreTokens() && (s.length() == 0)) {
            s = st.nextToken().trim();
        }
        return s;
    }

    // lit un token et l'ajoute à la liste en tenant compte des priorités
    private int parseToken(int K) {
        String u;
        double d;
        int iop, prioprec, prio;

        int iret = -1;

        // on lit !
        u = suivant();
        // A comma between the arguments of MAX or MIN is skipped; the two arguments simply become
        // consecutive operands.
        if (u.equals(",")) {
            // la virgule sépare les arguments de max et min
            u = suivant();
        }

        // si je lis un rien, je m'abstiens
        if (u.length() == 0) {
        } else {
            try {
                d = Double.parseDouble(u);
                addListe(d, true);
                iret = 0;
                der = false;
            } // un opérateur ou une variable 
            catch (NumberFormatException e) {
                u = u.toUpperCase();

                if (u.equals("X")) {
                    addListe(1.0, false);
                    iret = 0;
                    der = false;
                } else if (u.equals("Y")) {
                    addListe(2.0, false);
                    iret = 0;
                    der = false;
                } else if (u.equals("PI")) {
                    addListe(-1., false);
                    iret = 0;
                    der = false;
                } else if (u.equals("E")) {
                    addListe(-2., false);
                    iret = 0;
                    der = false;
                } // un ouvrant.
                else if (u.equals("(")) {
                    // A parenthesised group is read by a recursive parse that ends at the matching
                    // ")" and then returns here.
                    parse();
                    iret = 0;
                } else if (u.equals(")")) {
                    der = false;
                } else {
                    // un - en tête est traité comme 0 - ...
                    iop = opCode(u);
                    // A leading minus with no left operand gets a 0 pushed before it, so "-x" is
                    // evaluated as 0 - x.
                    if (iop == -22 && K == 0) {
                        addListe(0.0, true);
                    }

                    // opérateurs binaires : on retire de la liste
                    // les opérateurs précédents moins prioritaires
                    // pour les remettre après l'opérande suivant
                    prio = Math.abs(iop);
                    // The last entry written is read back as an operator code; when it is a binary
                    // operator (absolute code 20 or more) of lower priority than the one just
                    // read, it is pulled out so it can be re-emitted after the right operand. With
                    // K == 0 nothing has been written for this sub-expression yet, so nothing is
                    // pulled out.
                    int opprec = (formulef) ? ((K > 0) ? (int) listef[nlistef - 1] : 0) : ((K > 0) ? (int) listeg[nlisteg - 1] : 0);
                    prioprec = Math.abs(opprec);
                    // Only an operator written just before (der true) is reordered; after a
                    // number, a variable or a closing parenthesis, prioprec is 0 and nothing is
                    // removed.
                    if (prioprec < 20 || der == false) {
                        prioprec = 0;
                    }
                    int opprec2, prioprec2;
                    opprec2 = prioprec2 = 0;
                    // A larger absolute code binds less: ^ (20) before * and / (21) before + and -
                    // (22). Sign does not count, so / and * have the same priority, as do - and +.
                    if (prio >= 20 && prio < prioprec) {
                        if (formulef) {
                            // Pulling out the operator also drops one entry; the entry before it
                            // may itself be a second, even weaker operator, which is then removed
                            // too, so two levels are rotated at most.
                            if (--nlistef >= 1) {
                                opprec2 = (int) listef[nlistef - 1];
                            }
                        } else {
                            if (--nlisteg >= 1) {
                                opprec2 = (int) listeg[nlisteg - 1];
                            }
                        }
                        prioprec2 = Math.abs(opprec2);
                        if (prioprec2 < 20) {
                            prioprec2 = 0;
                        }
                        // The second operator is removed only when its priority lies strictly
                        // between the new operator and the first one removed, e.g. ^ read after *
                        // read after +.
                        if (prio < prioprec2 && prioprec2 < prioprec) {
                            if (formulef) {
                                --nlistef;
                            } else {
                                --nlisteg;
                            }
                        }
                    }

                    // der is saved because the recursive call for the right operand changes it,
                    // and the rotation on the way back depends on the value seen here.
                    boolean dersauve = der;
                    // The right operand is read first and the operator appended after it, which
                    // gives postfix order: "2*3" becomes 0 2 0 3 21.
                    iret = parseToken(0);
                    addListe(iop, false);
                    der = dersauve;

                    // on remet les opérateurs retirés
                    if (prio >= 20) {
                        if (prio < prioprec2 && prioprec2 < prioprec) {
                            addListe(opprec2, false);
                        }

                        if (prio < prioprec) {
                            addListe(opprec, false);
                        }
                    }
                    der = true;
                }
            }
        }
        return iret;
    }

    // le code de l'opérateur, erreur s'il est inconnu
    private int opCode(String op) {
        int code = opCodeOf(op);

        if (code == 0) {
            erreur = true;
        }

        return code;
    }

    // les codes d'opérateur, 0 si inconnu.
    private int opCodeOf(String op) {
        int code = 0;

        if (op.equals("ABS")) {
            code = 3;
        } else if (op.equals("SQRT")) {
            code = 4;
        } else if (op.equals("RAC")) {
            code = 4;
        } else if (op.equals("LN")) {
            code = 5;
        } else if (op.equals("EXP")) {
            code = 6;
        } else if (op.equals("SIN")) {
            code = 7;
        } else if (op.equals("COS")) {
            code = 8;
        } else if (op.equals("TAN")) {
            code = 9;
        } else if (op.equals("ASIN")) {
            code = 10;
        } else if (op.equals("ACOS")) {
            code = 11;
        } else if (op.equals("ATAN")) {
            code = 12;
        } else if (op.equals("INT")) {
            code = 13;
        } else if (op.equals("ENT")) {
            code = 13;
        } else if (op.equals("RND")) {
            code = 14;
        } else if (op.equals("MAX")) {
            code = 15;
        } else if (op.equals("MIN")) {
            code = 16;
        } else if (op.equals("^")) {
            code = 20;
        } else if (op.equals("*")) {
            code = 21;
        } else if (op.equals("/")) {
            code = -21;
        } else if (op.equals("+")) {
            code = 22;
        } else if (op.equals("-")) {
            code = -22;
        }

        return code;
    }

    // ajoute un terme à la liste de la formule courante
    private void addListe(double d, boolean b) {
        if (formulef) {
            // agrandissement de la liste si nécessaire
            if (nlistef >= (maxf - 1)) {
                if (listef == null) {
                    maxf = 20;
                    listef = new double[maxf];
                    // The evaluation stack is resized with the list so it always has at least as
                    // many slots as the list has entries; a push never overflows since every push
                    // comes from one entry.
                    if (pile == null || maxf > pile.length) {
                        pile = new double[maxf];
                    }
                } else {
                    maxf *= 2;
                    double d2[] = new double[maxf];

                    System.arraycopy(listef, 0, d2, 0, listef.length);
                    listef = d2;
                    if (pile == null || maxf > pile.length) {
                        pile = new double[maxf];
                    }
                }
            }
            // chaque valeur est précédée d'un 0.
            // on distingue valeur et opérateur
            if (b) {
                listef[nlistef++] = 0.0;
            }

            // la valeur elle-même.
            listef[nlistef++] = d;
        } else {
            if (nlisteg >= (maxg - 1)) {
                if (listeg == null) {
                    maxg = 20;
                    listeg = new double[maxg];
                    if (pile == null || maxg > pile.length) {
                        pile = new double[maxg];
                    }
                } else {
                    maxg *= 2;
                    double d2[] = new double[maxg];

                    System.arraycopy(listeg, 0, d2, 0, listeg.length);
                    listeg = d2;
                    if (pile == null || maxg > pile.length) {
                        pile = new double[maxg];
                    }
                }
            }

            if (b) {
                listeg[nlisteg++] = 0.0;
            }
            listeg[nlisteg++] = d;
        }
    }

    private void ccourbe(boolean formulef, int[] Y) {
        if (formulef) {
            for (int x = 0; x < R.XMAX; x++) {
                erreur = erreurf;
                if (!erreur) {
                    double fx = image(listef, nlistef, R.x(x), 0.);
                    erreurf = erreur;
                    // Pixels where the value is undefined are stored as -1 so they can be skipped
                    // when drawing.
                    Y[x] = resval ? R.Y(fx) : -1;
                } else {
                    Y[x] = -1;
                }
            }
        } else {
            for (int i = 0; i < Y.length; i++) {
                Y[i] = -1;
            }

            erreur = erreurg;
            if (!erreur) {
                // on part de (x0, y0) dans les deux sens
                for (int s = -1; s <= 1; s += 2) {
                    double xg = x0;
                    double yg = y0;
                    int xe;
                    double pc;

                    while (xg >= xmin && xg <= xmax) {
                        xe = R.X(xg);
                        // Only columns inside the image are stored, and only while y is defined;
                        // other steps are computed but not kept.
                        if (xe >= 0 && xe < Y.length && !Double.isNaN(yg)) {
                            Y[xe] = R.Y(yg);
                        }
                        pc = image(listeg, nlisteg, xg, yg);
                        erreurg = erreur;

                        xg += pas * s;
                        yg += pc * pas * s;
                    }
                }
            }
        }
    }

    // On évalue ici la formule au point (valx, valy).
    private double image(double[] liste, int nliste, double valx, double valy) {
        double val;

        // on considère le calcul correct par défaut
        resval = true;
        // An empty or missing list gives NaN with resval false, so the point is not drawn.
        if (liste != null && nliste != 0) {
            // je lis les opcodes l'un après l'autre
            npile = 0;
            int i = 0;
            // Evaluation stops at the first structural error or the first value outside a
            // function's domain.
            while (i < nliste && !erreur && resval) {
                int iop = (int) liste[i++];

                // la liste se présente sous la forme :
                // 0 v0 --- v0
                // 1 --- x
                // 2 --- y
                // 3 à 14 --- fonction d'un argument
                // 15, 16, 20, 21, 22 --- opérateur de deux arguments
                if (iop == 0) // on allonge la pile
                {
                    // on recupere une valeur.
                    pile[npile++] = liste[i++];
                } else if (iop == 1) // on allonge la pile
                {
                    // on recupere x.
                    pile[npile++] = valx;
                } else if (iop == 2) // on allonge la pile
                {
                    // on recupere y.
                    pile[npile++] = valy;
                } else if (iop == -1) {
                    // on recupere PI
                    pile[npile++] = Math.PI;
                } else if (iop == -2) {
                    // on recupere E
                    pile[npile++] = Math.E;
                } // on applique une fonction au sommet de la pile
                else if (iop >= 2 && iop < 15) {
                    if (npile == 0) {
                        erreur = true;
                    } else {
                        val = pile[--npile];
                        switch (iop) {
                            case 3: // valeur absolue
                                val = Math.abs(val);
                                break;

                            case 4: // sqrt
                                // A negative root or logarithm argument sets resval false and the
                                // result becomes NaN; zero is accepted for ln and gives negative
                                // infinity.
                                resval = (val >= 0.0);
                                val = Math.sqrt(val);
                                break;

                            case 5: // ln
                                resval = (val >= 0.0);
                                val = Math.log(val);
                                break;

                            case 6: // exp
                                val = Math.exp(val);
                                break;

                            case 7: // sin
                                val = Math.sin(val);
                                break;

                            case 8: // cos
                                val = Math.cos(val);
                                break;

                            case 9: // tan
                                val = Math.tan(val);
                                break;

                            case 10: // asin
                                resval = (val >= -1 && val <= 1.0);
                                val = Math.asin(val);
                                break;

                            case 11: // acos
                                resval = (val >= -1 && val <= 1.0);
                                val = Math.acos(val);
                                break;

                            case 12: // atan
                                val = Math.atan(val);
                                break;

                            case 13: // la partie entière
                                val = Math.floor(val);
                                break;

                            case 14: // le random()
                                val = val * rnd.nextDouble();
                                break;
                        }

                        pile[npile++] = val;
                    }
                } else // on combine les deux valeurs du sommet de la pile
                {
                    if (npile < 2) {
                        erreur = true;
                    } else {
                        double val1, val2;
                        val1 = pile[npile - 2];
                        val2 = pile[--npile];

                        switch (iop) {
                            case 15: // le max de deux valeurs
                                val1 = Math.max(val1, val2);
                                break;

                            case 16: // le min de deux valeurs
                                val1 = Math.min(val1, val2);
                                break;

                            case 20: // puissance
                                try {
                                    val1 = Math.pow(val1, val2);
                                    resval = !Double.isNaN(val1);
                                } catch (ArithmeticException err) {
                                    resval = false;
                                }
                                break;

                            case 21: // multiplication
                                val1 = val1 * val2;
                                break;

                            case -21: // division
                                // Dividing by zero is marked as invalid even though the double
                                // division itself would not throw.
                                resval = (val2 != 0);
                                val1 = val1 / val2;
                                break;

                            case 22: // addition
                                val1 += val2;
                                break;

                            case -22: // soustraction
                                val1 -= val2;
                                break;
                        }
                        pile[npile - 1] = val1;
                    }
                }
            }

            if (!resval) {
                val = Double.NaN;
            } else if (npile != 1) {
                erreur = true;
                val = Double.NaN;
            } else {
                val = pile[0];
            }
        } else {
            resval = false;
            val = Double.NaN;
        }

        return val;
    }

    private TextField addlt(Panel p, String s, String v) {
        Label l;
        l = new Label(s);
        l.setFont(f);
        p.add(l);
        TextField tf = new TextField(v, 30);
        p.add(tf);
        tf.setFont(f);
        return tf;
    }

    private TextField addlt1(Panel p, String s, double v) {
        Label l;
        l = new Label(s);
        l.setFont(f);
        p.add(l);
        TextField tf = new TextField(Double.toString(v), 4);
        p.add(tf);
        tf.setFont(f);
        return tf;
    }

    private TextField addlti(Panel p, String s, int v) {
        Label l;
        l = new Label(s);
        l.setFont(f);
        p.add(l);
        TextField tf = new TextField(Integer.toString(v), 3);
        p.add(tf);
        tf.setFont(f);
        return tf;
    }

    private Button addb(Panel p, String s) {
        Button b = new Button(s);
        p.add(b);
        b.setFont(f);
        b.addActionListener(this);
        return b;
    }

    public chtgtes() {

        X0 = 225;
        Y0 = 300;
        epaisseur = 2;
        ux = 50.;
        uy = 50.;
        sfx = "atan(x)+1";
        syp = "1/(1+x^2)";
        x0 = 0.;
        y0 = 1.;
        pas = 0.2;
        Xpas = 10;
        Ypas = 10;
        Lseg = 3;
        setLayout(new BorderLayout());
        Panel p1 = new Panel();
        p1.setBackground(Color.lightGray);
        add(p1, BorderLayout.NORTH);
        tg = addlt(p1, "y'=", syp);
        tf = addlt(p1, "f(x)=", sfx);
        tx0 = addlt1(p1, sx0, x0);
        ty0 = addlt1(p1, sy0, y0);
        tpas = addlt1(p1, spas, pas);
        ok = addb(p1, "Ok");

        Panel p2 = new Panel();
        p2.setBackground(Color.lightGray);
        add(p2, BorderLayout.SOUTH);
        tXO = addlti(p2, sXO, X0);
        tYO = addlti(p2, sYO, Y0);
        tux = addlt1(p2, sux, ux);
        tuy = addlt1(p2, suy, uy);
        ok1 = addb(p2, "Ok");

        rnd = new Random();
        addMouseMotionListener(this);
        addMouseListener(this);
    }

    /**
     * For each grid node, every Xpas and Ypas pixels, a half-segment is stored whose direction has
     * the slope y'(x, y). dX and dY hold its pixel offsets relative to the origin.
     */
    private void calctangentes() {
        // en chaque point de la grille, un segment de pente y'(x, y)
        // dont la longueur dépend de Lseg et des unités
        double l0 = 1.414213562 * Lseg / Math.sqrt(R.unitex * R.unitex + R.unitey * R.unitey);
        double dxs, pc;

        for (int x = 0, ix = 0; x < R.XMAX; x += Xpas, ix++) {
            for (int y = 0, iy = 0; y < R.YMAX; y += Ypas, iy++) {
                // pc la pente au point de la grille
                pc = image(listeg, nlisteg, R.x(x), R.y(y));

                // Dividing by sqrt(1 + pc²) keeps all segments the same length whatever their
                // slope; a steep slope gives a short dx and a long dy.
                dxs = l0 / Math.sqrt(1.0 + pc * pc);

                // conversion en pixels, un simple point où la pente n'est pas définie,
                // et je range
                dX[ix][iy] = resval ? R.X(dxs) - R.X0 : 0;
                dY[ix][iy] = resval ? R.Y(pc * dxs) - R.Y0 : 0;
            }
        }
    }

    private double arrondi(double x, double cent) {
        // Cuts a value down to a precision of 1/cent, e.g. arrondi(1.237, 100) gives 1.23 and
        // arrondi(-1.231, 100) gives -1.24.
        return Math.floor(x * cent) / cent;
    }

    // pas d'effacement du fond : tout est dessiné dans l'image
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g2d) {

        // The off-screen image, the curve arrays and the grid arrays are rebuilt only on the first
        // paint or when the panel size changes; otherwise they are reused.
        if (img == null || w != getSize().width || h != getSize().height) {
            w = getSize().width;
            h = getSize().height;
            img = createImage(w, h);
            g = img.getGraphics();
            if (R == null) {
                R = new Repere(X0, Y0, w, h, ux, uy);
                O = new PointLibre(0.0, 0.0);
                I = new PointLibre(1.0, 1.0);
                D = new PointLibre(x0, y0);
            } else {
                // On a resize the origin keeps the pixel position of O.
                R.MAJ(R.X(O.x), R.Y(O.y), w, h, R.unitex, R.unitey);
            }

            Yf = new int[R.XMAX];
            Yg = new int[R.XMAX];

            if (syp == null || syp.length() == 0) {
                for (int x = 0; x < R.XMAX; x++) {
                    Yg[x] = -1;
                }
            } else {
                analyse(false);
                ccourbe(false, Yg);
            }

            if (sfx == null || sfx.length() == 0) {
                for (int x = 0; x < R.XMAX; x++) {
                    Yf[x] = -1;
                }
            } else {
                analyse(true);
                ccourbe(true, Yf);
            }

            // The "+1" keeps a slot for the node at position 0 as well as the last node, e.g. XMAX
            // = 800 with Xpas = 10 gives 81 columns.
            dX = new int[R.XMAX / Xpas + 1][R.YMAX / Ypas + 1];
            dY = new int[R.XMAX / Xpas + 1][R.YMAX / Ypas + 1];
        }

        g.setFont(f);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, R.XMAX, R.YMAX);

        // déplacement de O, I ou D à la souris :
        //  - O déplace l'origine,
        //  - I change les unités,
        //  - D change la condition initiale.
        if (O.deplace || I.deplace) {
            if (O.deplace) {
                R.MAJ(R.X(O.x), R.Y(O.y), w, h, R.unitex, R.unitey);
                tXO.setText(Integer.toString(R.X0));
                tYO.setText(Integer.toString(R.Y0));
            } else {
                if (I.x > 0 && I.y > 0) {
                    ux = R.X(I.x) - R.X0;
                    uy = R.Y0 - R.Y(I.y);
                    R.MAJ(R.X0, R.Y0, getSize().width, getSize().height, ux, uy);
                    tux.setText(Double.toString(ux));
                    tuy.setText(Double.toString(uy));
                }
            }

            O.MAJ(0.0, 0.0);
            I.MAJ(1.0, 1.0);
            D.MAJ(x0, y0);
        } else if (D.deplace) {
            x0 = D.x;
            y0 = D.y;

            tx0.setText(Double.toString(x0));
            ty0.setText(Double.toString(y0));
        }

        xmin = R.x(0);
        xmax = R.x(R.XMAX);

        // Both curves and the tangents are recomputed on every paint because dragging can change
        // the frame or the starting point.
        ccourbe(true, Yf);
        ccourbe(false, Yg);

        calctangentes();

        // les coordonnées du point (X, Y)
        g.setColor(Color.BLACK);

        g.drawString("(" + arrondi(R.x(X), 100) + ", " + arrondi(R.y(Y), 100) + ")", 2, getSize().height - 65);

        // le repère
        g.setColor(Color.RED);
        R.trace(g);
        O.trace("O", R, g);
        I.trace("I", R, g);
        D.trace("D", R, g);
        if (erreurf) {
            g.drawString("Erreur de syntaxe : f", 2, getSize().height - 50);
        } else if (erreurg) {
            g.drawString("Erreur de syntaxe : y'", 2, getSize().height - 50);
        } else {
            // les tangentes
            g.setColor(Color.MAGENTA);
            if (Lseg > 0) {
                for (int x = 0, ix = 0; x < R.XMAX; x += Xpas, ix++) {
                    for (int y = 0, iy = 0; y < R.YMAX; y += Ypas, iy++) {
                        g.drawLine(x - dX[ix][iy], y - dY[ix][iy], x + dX[ix][iy], y + dY[ix][iy]);
                    }
                }
            }

            // les courbes
            // Dans l'ordre f, g.
            g.setColor(Color.GREEN);
            // Pixels of f stored as -1 are drawn above the image, so nothing visible shows for
            // them.
            for (int x = 0; x < R.XMAX; x++) {
                int y = Yf[x];
                g.drawLine(x, y, x, y);
            }

            g.setColor(Color.BLUE);
            for (int x = 0; x < R.XMAX; x++) {
                int y = Yg[x];
                if (y >= 0) {
                    int epaisseur2 = epaisseur * 2;
                    g.fillOval(x - epaisseur, y - epaisseur, epaisseur2, epaisseur2);
                }
            }
        }
        g2d.drawImage(img, 0, 0, this);
    }

    public void mouseClicked(MouseEvent evt) {
    }

    public void mouseEntered(MouseEvent evt) {

    }

    public void mouseExited(MouseEvent evt) {

    }

    public void mousePressed(MouseEvent evt) {

        int x, y;

        x = evt.getX();
        y = evt.getY();

        // At most one point is grabbed, in priority order D, then I, then O, so that a click where
        // they overlap moves only one of them.
        D.deplace = D.zone(x, y, R);
        if (!D.deplace) {
            I.deplace = I.zone(x, y, R);
            if (!I.deplace) {
                O.deplace = O.zone(x, y, R);
            }
        }
    }

    public void mouseDragged(MouseEvent evt) {
        int x, y;
        x = evt.getX();
        y = evt.getY();
        X = x;
        Y = y;
        // All three are moved; each ignores the move unless its deplace flag is set.
        D.bouge(x, y, R);
        I.bouge(x, y, R);
        O.bouge(x, y, R);
        repaint();
    }

    public void mouseReleased(MouseEvent evt) {
        I.deplace = D.deplace = O.deplace = false;
    }

    public void mouseMoved(MouseEvent evt) {
        int x, y;

        x = evt.getX();
        y = evt.getY();
        X = x;
        Y = y;
        repaint();
        // si la souris est sur un objet, le curseur change
        boolean bO = false, bI = false, bD;
        bD = D.zone(x, y, R);
        if (!bD) {
            bI = I.zone(x, y, R);
            if (!bI) {
                bO = O.zone(x, y, R);
            }
        }

        if (bD || bI || bO) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

    }

    public void actionPerformed(ActionEvent e) {
        double unit;
        int xori, yori;

        // Both Ok buttons read every field. A unit or step that does not parse, or is not
        // positive, keeps its old value, and each field is rewritten with the value in use.
        if (e.getSource() == ok || e.getSource() == ok1) {
            unit = 0;
            try {
                unit = Double.parseDouble(tux.getText());
            } catch (NumberFormatException err) {
            }

            if (unit > 0) {
                ux = unit;
            }
            unit = 0;
            try {
                unit = Double.parseDouble(tuy.getText());
            } catch (NumberFormatException err) {
            }
            if (unit > 0) {
                uy = unit;
            }
            tux.setText(Double.toString(ux));
            tuy.setText(Double.toString(uy));

            xori = R.X0;
            try {
                xori = Integer.parseInt(tXO.getText());
            } catch (NumberFormatException err) {
            }
            tXO.setText(Integer.toString(xori));

            yori = R.Y0;
            try {
                yori = Integer.parseInt(tYO.getText());
            } catch (NumberFormatException err) {
            }
            tYO.setText(Integer.toString(yori));

            unit = 0;
            try {
                unit = Double.parseDouble(tpas.getText());
            } catch (NumberFormatException err) {
            }

            if (unit > 0) {
                pas = unit;
            }

            try {
                x0 = Double.parseDouble(tx0.getText());
            } catch (NumberFormatException err) {
            }

            try {
                y0 = Double.parseDouble(ty0.getText());
            } catch (NumberFormatException err) {
            }

            tpas.setText(Double.toString(pas));
            tx0.setText(Double.toString(x0));
            ty0.setText(Double.toString(y0));

            // The frame and the handles are reset before the formulas are parsed again, so that
            // the following repaint uses the new settings.
            R.MAJ(xori, yori, w, h, ux, uy);
            O.MAJ(0.0, 0.0);
            I.MAJ(1.0, 1.0);
            D.MAJ(x0, y0);

            analyse(true);
            analyse(false);

            repaint();
        }
    }

    public static void main(String[] args) {
        int w = 800;
        int h = 800;

        chtgtes appli = new chtgtes();

        JFrame f = new JFrame("Champ de tangentes");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.add(appli);
        f.setSize(w, h);
        f.setVisible(true);
    }
}
