/*
 * Immutable complex number with magnitude and phase queries, plus static arithmetic and hyperbolic
 * helpers that each build a new Complex from their operands' final fields.
 */
package circuit.units;

public final class Complex {
    public final double re;
    public final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    @Override
    public final String toString() {
        return "re = " + this.re + ", im = " + this.im;
    }

    public final double abs() {
        return Math.sqrt(this.re * this.re + this.im * this.im);
    }

    /**
     * Gives the magnitude with the sign of the real part, so (-3, 4) gives -5; the sign of the
     * imaginary part is ignored.
     */
    public final double signedAbs() {
        if (this.re < 0.0D) {
            return -Math.sqrt(this.re * this.re + this.im * this.im);
        }
        return Math.sqrt(this.re * this.re + this.im * this.im);
    }

    public final double angleDegrees() {
        // The result lies between -180 and 180, e.g. (0, 1) gives 90.
        return Math.toDegrees(Math.atan2(this.im, this.re));
    }

    public static final Complex add(Complex a, Complex b) {
        return new Complex(a.re + b.re, a.im + b.im);
    }

    public static final Complex add(double a, Complex b) {
        return new Complex(a + b.re, b.im);
    }

    public static final Complex subtract(Complex a, Complex b) {
        return new Complex(a.re - b.re, a.im - b.im);
    }

    /**
     * Computes a / b by multiplying a by the conjugate of b over |b|², so 2 / (1 + i) uses d = 2 /
     * 2 = 1 and returns (1, -1).
     */
    public static final Complex scalarOver(double a, Complex b) {
        double d = a / (b.im * b.im + b.re * b.re);
        return new Complex(d * b.re, -(d * b.im));
    }

    /**
     * c first holds |b|²; d and the negated c then become the real and imaginary parts of 1/b,
     * which is multiplied by a. Tracing (1 + i) / (1 + i): c = 2, d = 0.5, c = -0.5, giving re =
     * 1, im = 0.
     */
    public static final Complex divide(Complex a, Complex b) {
        double c = b.re * b.re + b.im * b.im;
        double d = b.re / c;
        c = -(b.im / c);
        return new Complex(a.re * d - a.im * c, a.re * c + a.im * d);
    }

    public static final Complex divideReal(Complex a, double b) {
        return new Complex(a.re / b, a.im / b);
    }

    public static final Complex scale(double a, Complex b) {
        return new Complex(a * b.re, a * b.im);
    }

    public static final Complex multiply(Complex a, Complex b) {
        return new Complex(a.re * b.re - a.im * b.im, a.re * b.im + a.im * b.re);
    }

    /**
     * A negative input gives a purely imaginary root, so -4 gives (0, 2).
     */
    public static final Complex sqrt(double value) {
        if (value >= 0.0D) {
            return new Complex(Math.sqrt(value), 0.0D);
        }
        return new Complex(0.0D, Math.sqrt(-value));
    }

    /**
     * Expands (e^z + e^-z) / 2 with Euler's formula; since cos(-y) = cos y, the real part equals
     * cosh(x)·cos(y) and the imaginary part equals sinh(x)·sin(y).
     */
    public static final Complex cosh(Complex z) {
        return new Complex(
                0.5D * (Math.exp(z.re) * Math.cos(z.im) + Math.exp(-z.re) * Math.cos(-z.im)),
                0.5D * (Math.exp(z.re) * Math.sin(z.im) + Math.exp(-z.re) * Math.sin(-z.im)));
    }

    /**
     * Same expansion with subtraction, which gives sinh(x)·cos(y) real and cosh(x)·sin(y)
     * imaginary.
     */
    public static final Complex sinh(Complex z) {
        return new Complex(
                0.5D * (Math.exp(z.re) * Math.cos(z.im) - Math.exp(-z.re) * Math.cos(-z.im)),
                0.5D * (Math.exp(z.re) * Math.sin(z.im) - Math.exp(-z.re) * Math.sin(-z.im)));
    }
}
