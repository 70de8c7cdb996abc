package filter;

import circuit.units.Complex;
import circuit.units.ValueFormat;
import gui.Messages;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Common base class for filter design parameters.
 */
public abstract class FilterDesign implements Serializable {
	private static final long serialVersionUID = 2499723486724959238L;
	public final FilterType filterType;
	public final FilterSpec spec;
	public final ResponseType approximation;
	final PoleTopology topology;
	public final ArrayList<FilterStage> sections = new ArrayList<FilterStage>();
	int index;

	private final static double[] besselCoefficients={
		0.0, 1.0, 1.36165412871613, 1.75567236868121, 2.11391767490422, 2.42741070215263,
		2.70339506120292, 2.95172214703872, 3.17961723751065, 3.39169313891166, 3.59098059456916};

	private final static int MAX_FILTER_ORDER=10;


	/* Application specific functions */


	/**
	 * Set up subclass-specific parameters computed from the general gain and cutoff parameters.
	 */
	public abstract void design() throws FilterException;

	/**
	 * Returns the frequency response about two decades either side of the design frequency.
	 * 
	 * @return the frequency response of the filter design.
	 */
	public abstract ArrayList buildDefaultSweep();

	/**
	 * Returns the step response of the filter design.
	 * 
	 * @return the step response of the filter design.
	 */
	public abstract ArrayList buildStepResponse();

	/**
	 * Returns the labelled rows that describe the filter design.
	 * 
	 * @return the rows that describe the filter design.
	 */
	public abstract ArrayList<LabeledValue> getInfoItems();


	/* Application specific static methods */


	/**
	 * Inverse hyperbolic cosine.
	 */
	private static final double acosh(double z) {
		if(z<1.0)
			throw new ArithmeticException(Messages.getString("ExRangeException"));
		// For z=1 the result is 0; below 1 the square root would be of a negative number.
		return Math.log(z+Math.sqrt(z*z-1.0));
	}


	/**
	 * Returns n!
	 * 
	 * @param n
	 * @return n!
	 */
	private final static long factorial(int n) {
		long result=1L,
		val;

		val=(n<0)? -(long)n: n;
		while(val>1) {
			// Beyond 20! the long product overflows. A negative n returns the negated factorial of
			// its magnitude.
			result*=val--;
		}
		return (n<0)? -result: result;
	}


	/**
	 * Returns coefficient k of the Bessel polynomial of order n.
	 */
	private static double besselTerm(int n, int k) {
		// Example: for n=2 the terms are 4!/(4*1*2)=3, 3!/(2*1*1)=3 and 2!/(1*2*1)=1, giving
		// s^2+3s+3. With n at most 10, factorial(20) still fits in a long.
		return factorial(n+n-k)/(Math.pow(2.0,n-k)*factorial(k)*factorial(n-k));
	}


	/**
	 * Factory method to create an instance of the specified subclass and set up its design.
	 * 
	 * @param fType filter type. Supported types are: Lowpass, Highpass, Bandpass, Bandstop and Allpass.
	 * @param fp passband cutoff frequency parameters.
	 * @param a filter characteristics determining the approximation type and parameters.
	 * @param p the types of elements and circuit topology to use in each stage of the filter.
	 * @return new instance of the specified filter subclass.
	 * @throws FilterException
	 */
	/* Factory method for proper subclass */
	public final static FilterDesign create(FilterType fType, FilterSpec fp,
		ResponseType a, PoleTopology p) throws FilterException {
			FilterDesign design;

			switch(fType) {
			case Lowpass:
				design=new LowpassFilter(fp, a, p);
				break;

			case Highpass:
				design=new HighpassFilterDesign(fp, a, p);
				break;

			case Bandpass:
				design=new BandpassFilter(fp, a, p);
				break;

			case Bandstop:
				design=new BandstopFilter(fp, a, p);
				break;

			case Allpass:
				design=new AllpassFilter(fp, a, p);
				break;

			default:
				throw new FilterException(fType.toString());
			}

			// The design is computed before the caller sees it, so a FilterException here means no
			// instance is returned.
			design.design();
			return design;
	}


	/**
	 * Returns a list of all filter designs for the specified filter type and cutoff frequencies.
	 * 
	 * @param ft filter type. Supported types are: lowpass, highpass, bandpass, bandstop
	 * 	and allpass.
	 * @param fp passband cutoff frequencies.
	 * @return newly created list of all filter designs for the specified filter type and cutoff frequencies.
	 * @throws FilterException
	 */
	/* Find all possible designs */
	public final static ArrayList designAll(FilterType ft, FilterSpec fp)
	throws FilterException {
		FilterDesign f;
		FilterSpec fparams;
		ArrayList designs=new ArrayList();
		ResponseType approx;
		int order;

		for(ResponseType R_response_type : ResponseType.values()) {
			approx=R_response_type;
			// Skip inappropriate Bessel and Chebyshev filter types
			if(ft==FilterType.Allpass&&approx!=ResponseType.Bessel||
				approx==ResponseType.ChebyshevFirst&&fp.ripple<=0.0)
				continue;
			if(fp.fixedOrder)
				switch(approx) {
				case Gaussian_6dB:
				case Gaussian_12dB:
					order=fp.order;
					if(ft==FilterType.Bandpass||ft==FilterType.Bandstop)
						order>>=1;
					if(order<3)
						continue;
				// Reached by fall-through from the Gaussian cases; other approximations are not
				// checked.
				default:
				}
			// A fixed second-order design with a positive custom value is built only as Custom.
			if(fp.fixedOrder&&fp.order==2&&fp.quality>0.0&&approx!=ResponseType.Custom)
				continue;

			// Approximations that fail to design are left out; only an empty result is an error.
			try {
				// Each design gets its own clone, since the constructor keeps the reference it is
				// given.
				fparams=(FilterSpec)fp.clone();
				f=create(ft, fparams, approx, PoleTopology.MultipleFeedback_SingleEndedInput);
				designs.add(f);
			}
			catch(FilterException ignored) {
			}
		}

		if(designs.size()==0)
			throw new FilterException(
				fp.fixedOrder?Messages.format("ExFilterOrderGreaterThan1", Integer.toString(fp.order)):
					Messages.format(
						"ExFilterOrderGreaterThanMax1",
						Integer.toString(MAX_FILTER_ORDER)));

		// Sort by ascending Q of the last section
		Collections.sort(
			designs,
			new FilterComparator());

		return designs;
	}


	/* Public object methods */


	/**
	 * Basic constructor
	 * 
	 * @param ft filter type. Supported types are: Lowpass, Highpass, Bandpass, Bandstop and Allpass.
	 * @param fp passband cutoff frequencies.
	 * @param a filter characteristics determining the approximation type and parameters.
	 * @param p the types of elements and circuit topology to use in each stage of the filter.
	 */
	public FilterDesign(FilterType ft, FilterSpec fp, ResponseType a, PoleTopology p) {
		filterType=ft;
		spec=fp;
		approximation=a;
		topology=p;
		index=-1;
	}


	/**
	 * Return a descriptive String of this object.
	 */
	public final String toString() {
		return filterType.toString()+"; "+spec.toString();
	}


	public final boolean isInverted() {
		// Non-Sallen-Key bandstop is always inverted; otherwise each section with isInverting() true
		// toggles the result, so an even count cancels out.
		if(filterType==FilterType.Bandstop&&topology!=PoleTopology.SallenKey)
			return true;
		boolean inv=false;
		for(Object section : sections) {
			inv^=((FilterStage)section).isInverting();
		}
		return inv;
	}


	/**
	 * Searches for the minimum order required to meet the stop-band
	 * attenuation parameters.
	 * 
	 * @return the minimum order required to meet the stop-band attenuation parameters,
	 * 	or 0 if no order up to the maximum is sufficient.
	 * @throws FilterException
	 */

	/* Computes minimum order for stopband requirements */
	final int minimumOrder() throws FilterException {
		Pole pole;
		double attenuation;
		double k, wk;
		Complex T, JwTo;

		int jj;
		int n;

		// Passband and stopband edge frequencies
		double fp1, fp2;
		// Edges are ordered so that fp2/fp1 is the ratio the order formulas expect. Bandstop and
		// Allpass share the default mapping.
		switch(filterType) {
		case Lowpass:
			fp1=spec.cornerFreq;
			fp2=spec.stopbandFrequency;
			break;

		case Highpass:
			fp1=spec.stopbandFrequency;
			fp2=spec.cornerFreq;
			break;

		case Bandpass:
			fp1=spec.passbandWidth;
			fp2=spec.stopbandWidth;
			break;

		default:
			fp1=spec.stopbandWidth;
			fp2=spec.passbandWidth;
		}

		// Equal edges would make the log ratios zero and the order formulas divide by zero.
		if(fp1==fp2)
			return 0;	// Dummy value


		switch(approximation) {
		case Bessel:
			// Find minimum n such that the attenuation of the Bessel polynomial
			//  at the stopband edge reaches the minimum attenuation required.
			double to, l2, b0, arg;
			int k2;
			attenuation=Math.abs(spec.stopbandAttenuation);
			for(to=fp2, l2=fp1, n=1; n<=MAX_FILTER_ORDER; n++) {
				b0=besselTerm(n, 0);
				// Indexed by order, so the table needs MAX_FILTER_ORDER+1 entries.
				wk=besselCoefficients[n];
				/* j{p/pc} */
				JwTo=new Complex(0.0, wk*to/l2);
				/* Find b(0)+sum b(k)(p/pc)^k */
				T=new Complex(b0, 0.0);
				for(k2=1; k2<=n; k2++) {
					k=besselTerm(n, k2);
					/* (p/pc)^k computed as exp(k*log(p/pc)) */
					arg=JwTo.re>=0.0? Math.atan(JwTo.im/JwTo.re):
						JwTo.im<0.0? Math.atan(JwTo.im/JwTo.re)-Math.PI:
							Math.PI-Math.atan(-JwTo.im/JwTo.re);
					Complex power=Complex.scale(k2, new Complex(Math.log(JwTo.abs()), arg));
					T=Complex.add(T, Complex.scale(k, new Complex(
						Math.exp(power.re)*Math.cos(power.im), Math.exp(power.re)*Math.sin(power.im))));
				}

				// b0 is the polynomial's value at zero frequency, so this measures the loss
				// relative to DC.
				if(-ValueFormat.toDecibels(b0/T.abs())>=attenuation) {
					return n;
				}
			}
			return 0;

		case Butterworth:
			// Find minimum n for equality
			attenuation=Math.abs(spec.passbandAttenuation);
			// Example: 3 dB passband, 40 dB stopband and fp2/fp1=10 give sqrt(9999/0.995)≈100.2,
			// log10≈2.001, so the order rounds up to 3. Math.abs makes the result independent of
			// which edge is larger.
			return (int)Math.ceil(Math.abs(Math.log10(Math.pow(
				(Math.pow(10.0, Math.abs(spec.stopbandAttenuation)/10.0)-1.0)/
				(Math.pow(10.0, attenuation/10.0)-1.0), 0.5))/Math.log10(fp2/fp1)));

		case ChebyshevFirst:
			attenuation=Math.abs(spec.passbandAttenuation);
			// A positive ripple replaces the passband attenuation
			double ripple=spec.ripple>0.0? spec.ripple: attenuation;
			// acosh throws for arguments below 1, so fp2 must not be below fp1 and the
			// stopband attenuation must not be below the ripple.
			return (int)Math.ceil(Math.abs(acosh(Math.pow(
				(Math.pow(10.0, Math.abs(spec.stopbandAttenuation)/10.0)-1.0)/
				(Math.pow(10.0, ripple/10.0)-1.0), 0.5))/acosh(fp2/fp1)));

		default:
			attenuation=Math.abs(spec.stopbandAttenuation);
			double omega=fp2/fp1, omega2=-omega*omega;
			// Find minimum n such that the attenuation of the denominator polynomial
			//  reaches the minimum attenuation required.
			for(n=1;n<=MAX_FILTER_ORDER; n++) {
				/* Format polynomial */
				T=new Complex(1.0, 0.0);
				// One factor per pair of orders; odd orders round up to an extra factor.
				int stages=(int)Math.ceil(n/2.0);
				for(jj=1; jj<=stages; jj++) {
					pole=Pole.getPole(approximation, n, jj, 0.0);
					T=Complex.multiply(T, new Complex(1.0+omega2*pole.invMagSquared, pole.invQ*omega));
				}

				if(-ValueFormat.toDecibels(1/T.abs())>=attenuation) {
					return n;
				}
			}
			return 0;
		}
	}


	public final double lastSectionQ() {
		int n=sections.size();
		double qf;
		// Scans from the last section back and returns the first positive q, or 0.0 when none has
		// one.
		while(--n>=0) {
			if((qf=((FilterStage)sections.get(n)).q)>0.0)
				return qf;
		}
		return 0.0;
	}


	/**
	 * Return the attenuation at cutoff for this filter.
	 * @return the desired gain at cutoff
	 */
	final double cutoffAttenuation() {
		double cutoff;
		cutoff=ValueFormat.toDecibels(spec.gain);
		if(spec.order>1&&approximation==ResponseType.ChebyshevFirst)
			if((spec.order%2)!=0)
				cutoff-=spec.ripple;
			else
				;
		else
			cutoff-=3.0;
		return cutoff;
	}


	public final double totalGain() {
		double gain=1.0;
		for(Object section : sections) {
			gain*=((FilterStage)section).gain;
		}
		return gain;
	}


	/**
	 * Computes the filter response at the specified number of points
	 * 
	 * @param lower lower frequency endpoint (in Hz).
	 * @param upper upper frequency endpoint (in Hz).
	 * @param numPoints  number of points to compute.
	 * @return transfer function data points.
	 */
	/* filter's response function */
	public final ArrayList computeResponse(double lower, double upper, int numPoints) {
		ArrayList response=null;
		FilterStage section;

		// Cascaded sections multiply their complex responses and add their delays, matched by
		// sample index. Returns null when there are no sections.
		for(Object sections1 : sections) {
			section=(FilterStage)sections1;
			ArrayList sr=section.sampleResponse(lower, upper, numPoints);
			if(response!=null) {
				int size=sr.size();
				for(int n=0; n<size; n++) {
					ResponsePoint p1=(ResponsePoint)response.get(n);
					ResponsePoint p2=(ResponsePoint)sr.get(n);
					p1.response=Complex.multiply(p1.response, p2.response);
					p1.groupDelay+=p2.groupDelay;
				}
			} else
				response=new ArrayList(sr);

			section.adjustResponse(response);
		}

		return response;
	}


	public final ArrayList stepResponse(double duration) {
		int sc;
		double val;
		ArrayList response=null;

		sc=sections.size();
		for(int n=0; n<sc; n++) {
			FilterStage section=(FilterStage)sections.get(n);

			ArrayList sp=section.stepResponse(duration);
			if(response!=null) {
				int i=sp.size();
				// Runs i downward so entries below i still hold the previous cascade's values when
				// index i is overwritten; an upward loop would convolve with values already
				// updated.
				while(--i>=0) {
					// Convolves this section's samples with the successive differences of the
					// accumulated result, which assumes sp is no longer than response.
					val=((Pair)response.get(0)).value*((Pair)sp.get(i)).value;
					for(int j=i; j>0; j--) {
						val+=(((Pair)response.get(j)).value-((Pair)response.get(j-1)).value)*
							(((Pair)sp.get(i-j)).value);
					}
					((Pair)response.get(i)).value=val;
				}
			} else
				response=new ArrayList(sp);

			section.adjustStepResponse(response);
		}

		return response;
	}
}
