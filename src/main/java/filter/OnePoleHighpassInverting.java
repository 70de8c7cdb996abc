/*
 * Sizes and models a single-pole inverting highpass stage built from C1, input resistor R1,
 * feedback resistor R2 and op amp U1. R1*C1 sets the cutoff and R2/R1 the gain. Each part has a
 * nominal value and a realized e-suffixed value that is snapped to a component series or set
 * directly. The constructor sizes every part, later calls may resize or override them, and the
 * response, gain and reference-frequency methods read only the realized values.
 */
package filter;

import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;

final class OnePoleHighpassInverting extends FilterStage {
	private static final long serialVersionUID = 5934027709766961128L;

	private double R1, R2, C1;
	private double R1e, R2e, C1e;

	OnePoleHighpassInverting(int index, Pole parent, double gainArg, double cutoffArg) {
		super(Topology.HighpassOnePoleInv, index, parent);
		// -1 marks every part as not yet computed until computeValues below fills them in.
		C1 = R2 = R2e = R1 = R1e = C1e = -1;
		q = 0.5;
		gain = gainArg;
		// The cutoff is stored divided by coefC, and the formulas multiply coefC back in, so
		// bandwidthFactor*coefC is the requested cutoff.
		bandwidthFactor = cutoffArg / coefC;
		computeValues(null, null, null);
	}

	@Override
	public final boolean isInverting() {
		return true;
	}

	@Override
	public final double gainPartner(double v) {
		return gain * v;
	}

	@Override
	public final double gainError(double Cb, double res) {
		// Relative error of Cb/res against the target gain; gain 10 with Cb/res 10.5 gives 0.05.
		return (Cb / res - gain) / gain;
	}

	@Override
	public final void computeValues(double[] cRng, double[] rRng, double[] qRng) {
		
		if(rRng==null) {

			// R1*C1 comes out as 1/(2π·bandwidthFactor·coefC·coefA), the same product as rcProduct
			// below; only C1e is snapped to cRng.
			double cNom=toleranceStep(bandwidthFactor*coefC);
			C1=cNom/coefA;
			
			R1=1/(bandwidthFactor*coefC*(2*Math.PI)*cNom);
			R2=gain*R1;
			C1e=ESeries.roundNearest(C1, cRng);
			R1e=R1;
			R2e=R2;
			return;
		}
		
		double best=Double.MAX_VALUE;
		// Target R1*C1. When 2π·bandwidthFactor·coefC·coefA is 1000, this is 1e-3, so a used R1 of
		// 10000 asks for 100e-9 before rounding.
		double rcProduct=1/(2*Math.PI*bandwidthFactor*coefC*coefA);
		ArrayList<Triplet> lst=findBestGainPairs(1000.0, rRng);
			
		// entries come in pairs: nominal resistor values, then the ones actually used
		for(int t=0; t < lst.size();) {
			// t advances twice per iteration; second holds R1 and first R2.
			double r1Nom=lst.get(t).second, r2Nom=lst.get(t++).first;
			double r1Used=lst.get(t).second, r2Used=lst.get(t++).first;
			
			double ce=rcProduct/r1Used;
			ce=ESeries.roundNearest(ce, cRng);
			
			double err;
			// Strict less-than keeps the earliest of equal errors; C1 stays the unrounded ideal
			// while C1e gets the series value.
			if((err=Math.abs(ce*r1Used-rcProduct))<best) {
				best=err;
				C1=rcProduct/r1Used;
				C1e=ce;
				R1=r1Nom;
				R1e=r1Used;
				R2=r2Nom;
				R2e=r2Used;
			}
		}
	}


	@Override
	public final void computeComponentResponse(Component2[] p, double[] cRng, double[] rRng, double[] qRng) throws FilterException {
		// Values come from each entry's sensitivity field; an unknown name throws after any
		// earlier entries were already written.
		for(int t=0; t < p.length; t++) {
			switch(p[t].name) {
				case "R1":	R1=p[t].sensitivity;    break;
				case "R2":	R2=p[t].sensitivity;	break;
				default:	throw new FilterException(p[t].name);
			}
		}
		
		C1=1/(2*Math.PI*bandwidthFactor*coefC*coefA*R1);
		R1e=R1;
		R2e=R2;
		C1e=ESeries.roundNearest(C1, cRng);
	}


	@Override
	public final void computeParamResponse(String param, double value, double[] cRng, double[] rRng, double[] qRng) {
		// The named part is held and the other two follow from the R1*C1 product and R2 = gain*R1.
		switch(param) {
			case "R1":
				R1=value;
				C1=1/(2*Math.PI*bandwidthFactor*coefC*value*coefA);
				R2=gain*R1;
				break;

			case "R2":
				R2=value;
				R1=value/gain;
				C1=1/(2*Math.PI*bandwidthFactor*coefC*coefA*R1);
				break;

			case "C1":
				C1=value;
				R1=1/(2*Math.PI*bandwidthFactor*coefC*value*coefA);
				R2=gain*R1;
				break;

			default:
				computeValues(null, null, null);
				return;
		}
		
		// The part the caller fixed keeps its exact value; derived parts are snapped to their
		// series.
		R1e="R1".equals(param) ? R1 : ESeries.roundNearest(R1, rRng);
		R2e="R2".equals(param) ? R2 : ESeries.roundNearest(R2, rRng);
		C1e="C1".equals(param) ? C1 : ESeries.roundNearest(C1, cRng);
	}

	@Override
	public final ArrayList getParameters() {
		ArrayList ret=new ArrayList<>();
		ret.add(new Component2(this, 1, "C1", C1, C1e));
		ret.add(new Component2(this, 2, "R1", R1, R1e));
		ret.add(new Component2(this, 2, "R2", R2, R2e));

		double gbw=gbwProduct(gain, bandwidthFactor, q);
		ret.add(new Component2(this, 4, "U1", gbw, gbw));
		ret.add(new Component2(this, "Gain", describeSchematicGain()));
		ret.add(new Component2(this, "Freq", describeCutoff()));
		return ret;
	}

	@Override
	public final ArrayList sampleResponse(double freqStart, double freqStop, int count) {
		double tau=R1e*C1e;
		double gn=getGain();
		
		// The gain is negated for the inversion; only realized parts set tau.
		ArrayList<ResponsePoint> arr=sweepLogHighpass(freqStart, freqStop, count, -gn, tau);
		// For stage 1 the inputImpedance value is replaced by |(1 + jωτ)/(jωC1e)|.
		if(this.stage==1) {
			// (1 + jωτ)/(jωC1e) equals R1e + 1/(jωC1e), so the value tends to R1e at high
			// frequency.
			double ce=C1e;
			for(ResponsePoint pnt : arr) {
				double omega=pnt.frequency*(2*Math.PI);
				Complex num=new Complex(1.0, omega*tau);
				Complex den=new Complex(0.0, omega*ce);
				pnt.inputImpedance=Complex.divide(num, den).abs();
			}
		}
		return arr;
	}


	@Override
	public final ArrayList stepResponse(double freq) {
		double tau=R1e*C1e;
		return sweepExpDecay(freq, -getGain(), tau);
	}

	@Override
	public final Component2 findComponent(String name) {
		double gbw;

		switch(name) {
			case "C1":	return new Component2(this, 1, name, C1, C1e);
			case "R1":	return new Component2(this, 2, name, R1, R1e);
			case "R2":	return new Component2(this, 2, name, R2, R2e);

			case "U1":
				gbw=gbwProduct(gain, bandwidthFactor, q);
				return new Component2(this, 4, name, gbw, gbw);
		}
		return null;
	}

	@Override
	public final Component2[] getComponents() {
		return new Component2[] {
				new Component2(this, 2, "R1", R1, R1e),
				new Component2(this, 2, "R2", R2, R2e)
			};
	}

	@Override
	public final double getGain() {
		// This is magnitude only; sampleResponse and stepResponse apply the sign.
		return R2e/R1e;
	}
	
	@Override
	public final ArrayList getInfoItems() {
		ArrayList arr=super.getInfoItems();
		arr.add(new LabeledValue(Messages.get("FltCutoffFreq"), ValueFormat.formatFrequency(bandwidthFactor)));
		return arr;
	}
	
	@Override
	public final ArrayList getSummaryInfo() {
		ArrayList arr=super.getSummaryInfo();
		arr.add(new LabeledValue(Messages.get("FltCutoffFreq"), ValueFormat.formatFrequency(getReferenceFreq())));
		return arr;
	}

	@Override
	final double getReferenceFreq() {
		return 1/(2*Math.PI*R1e*C1e);
	}
	
	@Override
	public final void setParam(String name, double value) {
		// Non-positive values and unknown names are ignored; no other part is recomputed.
		if(value > 0.0) {
			switch(name) {
				case "R1":
					R1e=value;
					R1=value;
					break;
		
				case "R2":
					R2e=value;
					R2=value;
					break;
		
				case "C1":
					C1e=value;
					C1=value;
					break;
			}
		}
	}
	
	@Override
	public final ArrayList buildSchematic() {
		return SchematicElement.buildHighpassOnePoleInverting();
	}

}
