/*
 * Supplies the pole of each filter section for the supported response families. getPole reads
 * fixed tables for the linear-phase, Bessel and Gaussian families and computes Butterworth and
 * Chebyshev poles on the fly, while fromQuality builds a pair from a Q value alone. Each Pole
 * derives its magnitude, Q and their inverses once in the constructor, so every field is final.
 * Table entries are shared: repeated calls return the same instances.
 */
package filter;

import gui.Messages;

final class Pole
{
	final double invQ;
	final double invMagSquared;
	final double magnitude;
	final double q;
	final double real;
	final double imag;
	/**
	 * For a pair, magnitude = |p| and invQ = 2*real/|p|^2 = 1/Q. For example, (0.7071, 0.7071)
	 * gives magnitude 1, invQ 1.414 and q 0.7071.
	 */
	private Pole(final double real, final double imag)
	{
		this.real = real;
		this.imag = imag;
		if (imag != 0.0)
		{
			this.invMagSquared = 1.0 / (real * real + imag * imag);
			this.invQ = 2.0 * real * this.invMagSquared;
			this.magnitude = 1.0 / Math.sqrt(this.invMagSquared);
			this.q = Math.sqrt(this.invMagSquared) / this.invQ;
		}
		else
		{
			// A real pole has no Q in the pair sense. invMagSquared and q are 0 and invQ
			// is 1/real.
			this.invQ = 1.0 / real;
			this.invMagSquared = 0.0;
			// For a real pole, magnitude holds the real value itself, so the order-1 pole (1.0,
			// 0.0) gets magnitude 1 and invQ 1.
			this.magnitude = real;
			this.q = 0.0;
		}
	}
	/**
	 * Math has no asinh, so this computes ln(x + sqrt(x^2 + 1)). For negative x it uses asinh(x) =
	 * -asinh(-x), which avoids subtracting two nearly equal numbers. Zero is returned unchanged.
	 */
	private static final double asinh(final double x)
	{
		return x <= 0.0 ? x < 0.0 ? -Math.log(Math.sqrt(x * x + 1.0) - x) : x : Math.log(Math.sqrt(x * x + 1.0) + x);
	}
	/**
	 * Low tables serve orders 1 and 2 at position order-1, because each of those orders has a
	 * single section.
	 */
	private final static Pole linearPhase005Low[] =
		{ new Pole(1.0, 0.0), new Pole(1.0087, 0.668) };
	/**
	 * High tables cover orders 3 to 10, at row order-3 and column index-1. A row holds
	 * ceil(order/2) sections, and every odd-order row starts with a real pole (imag 0), so order 5
	 * has one real pole followed by two pairs.
	 */
	private final static Pole linearPhase005High[][] =
		{
			{
				new Pole(1.0459, 0.0), new Pole(0.8541, 1.0725) },
			{
				new Pole(0.9648, 0.4748), new Pole(0.7448, 1.4008) },
			{
				new Pole(0.943, 0.0), new Pole(0.8915, 0.8733), new Pole(0.6731, 1.7085) },
			{
				new Pole(0.8904, 0.4111), new Pole(0.8233, 1.2179), new Pole(0.6152, 1.981) },
			{
				new Pole(0.8615, 0.0), new Pole(0.8425, 0.7791), new Pole(0.7708, 1.5351), new Pole(0.5727, 2.2456) },
			{
				new Pole(0.8195, 0.3711), new Pole(0.793, 1.1054), new Pole(0.7213, 1.8134), new Pole(0.5341, 2.4761) },
			{
				new Pole(0.7938, 0.0), new Pole(0.7853, 0.7125), new Pole(0.7555, 1.4127), new Pole(0.6849, 2.0854), new Pole(0.506, 2.7133) },
			{
				new Pole(0.7592, 0.3413), new Pole(0.7467, 1.0195), new Pole(0.7159, 1.6836), new Pole(0.6475, 2.3198), new Pole(0.4777, 2.9128) } };
	private final static Pole linearPhase05Low[] =
		{ new Pole(1.0, 0.0), new Pole(0.859, 0.6981) };
	private final static Pole linearPhase05High[][] =
		{
			{
				new Pole(0.8257, 0.0), new Pole(0.6969, 1.1318) },
			{
				new Pole(0.7448, 0.5133), new Pole(0.6037, 1.4983) },
			{
				new Pole(0.7056, 0.0), new Pole(0.6775, 0.9401), new Pole(0.5412, 1.8256) },
			{
				new Pole(0.6519, 0.4374), new Pole(0.6167, 1.2963), new Pole(0.4893, 2.0982) },
			{
				new Pole(0.6283, 0.0), new Pole(0.619, 0.8338), new Pole(0.5816, 1.6453), new Pole(0.4598, 2.3994) },
			{
				new Pole(0.5791, 0.3857), new Pole(0.5665, 1.1505), new Pole(0.5303, 1.8914), new Pole(0.4184, 2.578) },
			{
				new Pole(0.5728, 0.0), new Pole(0.5688, 0.7595), new Pole(0.5545, 1.5089), new Pole(0.5179, 2.2329), new Pole(0.408, 2.9028) },
			{
				new Pole(0.5249, 0.3487), new Pole(0.5193, 1.0429), new Pole(0.5051, 1.7261), new Pole(0.4711, 2.385), new Pole(0.3708, 2.994) } };
	private final static Pole besselLow[] =
		{ new Pole(1.0, 0.0), new Pole(1.1016013306, 0.6360098248) };
	private final static Pole besselHigh[][] =
		{
			{
				new Pole(1.3226757999, 0.0), new Pole(1.047409161, 0.9992644363) },
			{
				new Pole(1.3700678306, 0.4102497175), new Pole(0.9952087644, 1.2571057395) },
			{
				new Pole(1.5023162714, 0.0), new Pole(1.3808773259, 0.7179095876), new Pole(0.9576765486, 1.4711243207) },
			{
				new Pole(1.5714904036, 0.3208963742), new Pole(1.3818580976, 0.9714718907), new Pole(0.9306565229, 1.6618632689) },
			{
				new Pole(1.6843681793, 0.0), new Pole(1.6120387662, 0.5892445069), new Pole(1.3789032168, 1.1915667778), new Pole(0.9098677806, 1.836451353) },
			{
				new Pole(1.7574084004, 0.2728675751), new Pole(1.6369394181, 0.8227956251), new Pole(1.3738412176, 1.3883565759), new Pole(0.8928697188, 1.9983258436) },
			{
				new Pole(1.8566005012, 0.0), new Pole(1.807170535, 0.5123837306), new Pole(1.6523964846, 1.031389567), new Pole(1.3675883098, 1.5677337122), new Pole(0.8783992762, 2.1498005243) },
			{
				new Pole(1.9276196914, 0.241623471), new Pole(1.8421962445, 0.7272575978), new Pole(1.6618102414, 1.2211002186), new Pole(1.3606922784, 1.7335057427), new Pole(0.8657569017, 2.292604831) } };
	private final static Pole gaussian6dBLow[] =
		{ new Pole(1.0, 0.0), new Pole(1.0, 0.0) };
	private final static Pole gaussian6dBHigh[][] =
		{
			{
				new Pole(0.9776, 0.0), new Pole(0.9622, 1.2214) },
			{
				new Pole(0.794, 0.5029), new Pole(0.6304, 1.5407) },
			{
				new Pole(0.665, 0.0), new Pole(0.619, 0.8254), new Pole(0.3559, 1.5688) },
			{
				new Pole(0.5433, 0.3431), new Pole(0.4672, 0.9991), new Pole(0.2204, 1.5067) },
			{
				new Pole(0.4828, 0.0), new Pole(0.458, 0.5932), new Pole(0.3649, 1.1286), new Pole(0.1522, 1.4938) },
			{
				new Pole(0.4222, 0.264), new Pole(0.3833, 0.7716), new Pole(0.2878, 1.2066), new Pole(0.1122, 1.4798) },
			{
				new Pole(0.3842, 0.0), new Pole(0.37, 0.4704), new Pole(0.323, 0.9068), new Pole(0.2309, 1.2634), new Pole(0.08604, 1.474) },
			{
				new Pole(0.3384, 0.2101), new Pole(0.3164, 0.618), new Pole(0.2677, 0.9852), new Pole(0.1849, 1.2745), new Pole(0.06706, 1.4389) } };
	private final static Pole gaussian12dBLow[] =
		{ new Pole(1.0, 0.0), new Pole(1.0, 0.0) };
	private final static Pole gaussian12dBHigh[][] =
		{
			{
				new Pole(0.963, 0.0), new Pole(0.936, 1.2168) },
			{
				new Pole(0.9278, 1.6995), new Pole(0.9192, 0.556) },
			{
				new Pole(0.8131, 0.0), new Pole(0.8075, 0.9973), new Pole(0.7153, 2.0532) },
			{
				new Pole(0.7019, 0.4322), new Pole(0.6667, 1.2931), new Pole(0.4479, 2.1363) },
			{
				new Pole(0.6291, 0.0), new Pole(0.6155, 0.7703), new Pole(0.5486, 1.5156), new Pole(0.2905, 2.1486) },
			{
				new Pole(0.5441, 0.3358), new Pole(0.5175, 0.9962), new Pole(0.4328, 1.61), new Pole(0.1978, 2.0703) },
			{
				new Pole(0.5065, 0.0), new Pole(0.4961, 0.6192), new Pole(0.4568, 1.2145), new Pole(0.3592, 1.7429), new Pole(0.1489, 2.1003) },
			{
				new Pole(0.4535, 0.2794), new Pole(0.4352, 0.8289), new Pole(0.3886, 1.3448), new Pole(0.2908, 1.7837), new Pole(0.1136, 2.0599) } };
	/**
	 * index counts sections from 1 to ceil(order/2) and is ignored below order 3. rippleDb is used
	 * only by ChebyshevFirst. Tabled families accept orders 1 to 10 only, since other values fall
	 * outside the arrays.
	 */
	static final Pole getPole(final ResponseType responseType, final int order, final int index, final double rippleDb)
		throws FilterException
	{
		switch (responseType)
		{
			case Linear_Phase_005:
				return order < 3 ? linearPhase005Low[order - 1] : linearPhase005High[order - 3][index - 1];
			case Linear_Phase_05:
				return order < 3 ? linearPhase05Low[order - 1] : linearPhase05High[order - 3][index - 1];
			case Bessel:
				return order < 3 ? besselLow[order - 1] : besselHigh[order - 3][index - 1];
			case Butterworth:
			{
				final boolean oddOrder=order % 2 != 0;
				if ((oddOrder) && (index == 1)) return new Pole(1.0, 0.0);
				// Butterworth poles lie on the unit circle. For order 2, index 1 the angle is
				// pi*0.5/2 = pi/4, giving (0.7071, 0.7071) and Q 0.7071. For order 3, index 2 the
				// angle is pi/3, giving (0.5, 0.866) and Q 1.
				final double angle=Math.PI * ((index - (oddOrder ? 1.0 : 0.5)) / order);
				final double imag=Math.sin(angle);
				final double real=Math.cos(angle);
				return new Pole(real, imag);
			}
			case ChebyshevFirst:
			{
				final boolean oddOrder=order % 2 != 0;
				if ((oddOrder) && (index == 1))
				{
					if (order == 1) return new Pole(1.0, 0.0);
					// The real pole of an odd Chebyshev order is sinh(asinh(1/eps)/order), where
					// eps = sqrt(10^(rippleDb/10) - 1). Order 1 skips this and is always the plain
					// real pole 1.0.
					final double real=Math.sinh(1.0 / order * asinh(1.0 / Math.sqrt(Math.pow(10.0, rippleDb / 10.0) - 1.0)));
					return new Pole(real, 0.0);
				}
				// m is an odd number that falls as index rises, so index 1 gets the lowest Q. For
				// order 4, index 1 gives m 3 and index 2 gives m 1. For order 5, index 2 gives
				// 2*(3-2+2)-3 = 3 and index 3 gives 1.
				final double m=oddOrder ? (2.0 * (Math.ceil(order / 2.0) - index + 2.0) - 3.0) : (2 * (order / 2 - index + 1) - 1);
				// rippleDb must be positive, because at 0 the term 1/eps is infinite. For 1 dB and
				// order 2, eps is 0.5088 and sigma is 1.4280/2 = 0.7140, which gives the pair
				// (0.5489, 0.8952) with Q 0.9565.
				final double sigma=1.0 / order * asinh(1.0 / Math.sqrt(Math.pow(10.0, rippleDb / 10.0) - 1.0));
				final double real=Math.sinh(sigma) * Math.sin(m * Math.PI / (2 * order));
				final double imag=Math.cosh(sigma) * Math.cos(m * Math.PI / (2 * order));
				return new Pole(real, imag);
			}
			case Gaussian_6dB:
				return order < 3 ? gaussian6dBLow[order - 1] : gaussian6dBHigh[order - 3][index - 1];
			case Gaussian_12dB:
				return order < 3 ? gaussian12dBLow[order - 1] : gaussian12dBHigh[order - 3][index - 1];
			default:
				// Custom has no case above and ends up here.
				throw new FilterException(Messages.format("ExResponseNotImplemented1", responseType.toString()));
		}
	}
	/**
	 * The result keeps the requested Q and has magnitude a, which places the -3 dB point of a
	 * second-order lowpass with this pole at frequency 1. For Q 0.7071, x is 0 and a and b are
	 * both 1, so the pair is (0.7071, 0.7071). Quality must be at least 0.5: below that, the
	 * argument of the last square root goes negative and imag becomes NaN.
	 */
	final static Pole fromQuality(final double quality)
	{
		final double x=1.0-1.0 / (quality * quality * 2.0);
		final double a=1.0 / Math.sqrt(x + Math.sqrt(x * x + 1));
		final double b=1.0 / (a * a);
		final double real=1.0 / (a * quality) / (2.0 * b);
		final double imag=Math.sqrt(1.0 / b - real * real);
		return new Pole(real, imag);
	}
}
