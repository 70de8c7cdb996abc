/*
 * Sizes and models a single-pole non-inverting highpass stage. C1 and R1 set the cutoff, and an
 * optional R2/R3 divider sets the gain to 1 + R3/R2. Each part has a nominal value and a realized
 * e-suffixed value. The constructor sizes every part from the targets, later calls resize or
 * override them, and the response, gain and reference-frequency methods read only the realized
 * values. R2 = -1 with R3 = 0 stands for unity gain, which makes getParameters, getGain and
 * buildSchematic leave the divider out.
 */
package filter;

import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;

final class OnePoleHighpassNonInverting extends FilterStage {
	private static final long serialVersionUID = -5306315615995222246L;

	private double R1, R2, R3, C1;
	private double R1e, R2e, R3e, C1e;


	OnePoleHighpassNonInverting(int index, Pole parent, double gainArg, double cutoffArg) {
		super(Topology.HighpassOnePoleNonInv, index, parent);
		// -1 marks every part as not yet computed until computeValues below fills them in.
		C1 = R2 = R3 = R1 = R1e = R2e = R3e = C1e = -1;
		q = 0.5;
		gain = gainArg;
		bandwidthFactor = cutoffArg / coefC;
		computeValues(null, null, null);
	}

	@Override
	public final boolean isInverting() {
		return false;
	}

	@Override
	public final double gainPartner(double v) {
		// Gives R3 from R2 for the target gain; gain 3 turns 1000 into 2000.
		return (gain - 1) * v;
	}


	@Override
	public final double gainError(double Q, double res) {
		// Relative error of 1 + Q/res against the target gain; Q/res of 2 against gain 3 gives 0.
		return (Q/res + 1 - gain)/gain;
	}


	private final void computeDivider(double[] cRng, double[] rRng) {
		
		// R2 = -1 with R3 = 0 is the unity-gain marker that getGain and buildSchematic check.
		R2e=R2=-1;
		R3e=R3=0;

		if(gain > 1) {
			ArrayList<Triplet> lst=findBestGainPairs(1000.0, rRng);

			// The first entry is the nominal pair and the second the realized one, with second
			// holding R2 and first R3.
			R2=lst.get(0).second;	R3=lst.get(0).first;
			R2e=lst.get(1).second;	R3e=lst.get(1).first;
		}
	}

	@Override
	public final void computeValues(double[] cRng, double[] rRng, double[] qRng) {
		
		if(rRng==null) {
			double cNom=toleranceStep(bandwidthFactor*coefC);
			C1=cNom/coefA;
			
			R1=1/(bandwidthFactor*coefC*(2*Math.PI)*cNom);
			R2=-1;	R3=0;
			
			if(gain > 1) {
				// The nominal divider fixes R2 at 1000; gain 3 gives R3 = 2000.
				R2=1000;
				R3=R2*(gain-1);
			}
			
			C1e=ESeries.roundNearest(C1, cRng);
			R1e=R1;
			R2e=R2;
			R3e=R3;
			return;
		}

		double C, v0, v1, best=Double.MAX_VALUE;
		double[] cNbr=new double[2];

		computeDivider(cRng, rRng);

		double baseR=1000;
		double nom=baseR;
		double inc=ESeries.decadeFactor(nom, rRng);

		// Starts where 1000 falls in the series scaled by the decade factor; running past the end
		// moves to the first entry of the next decade.
		int index=ESeries.insertionIndex(nom/inc, rRng);
		if (index >= rRng.length) {
			index-=rRng.length;
			inc*=10;
		}
		
		double rcProduct=1/(2*Math.PI*bandwidthFactor*coefC*coefA);

		// walk the resistor series over one decade and pick the R1/C1 pair closest to the nominal time constant
		for(double resNom=rRng[index] * inc; resNom < baseR*10; resNom=rRng[index] * inc) {

			v0=resNom;
			v1=rcProduct/v0;
			// Each neighbour capacitor is tried from the last back to the first, keeping the pair
			// with the smallest product error. C1 keeps the unrounded ideal for that resistor.
			int neigh=ESeries.nearestNeighbours(v1, cRng, cNbr);
			
			do {
				C=cNbr[--neigh];
				
				if(Math.abs(v0*C-rcProduct)<best) {
					best=Math.abs(v0*C-rcProduct);
					R1e=v0;
					R1=v0;
					C1=v1;
					C1e=C;
				}
			}
			while(neigh > 0);

			// Wrapping the index multiplies inc by ten, so the walk continues into the next decade
			// until resNom reaches ten times baseR.
			if(++index >= rRng.length) {
				inc*=10;
				index=0;
			}
		}
	}

	@Override
	public final void computeComponentResponse(Component2[] p, double[] cRng, double[] rRng, double[] qRng) throws FilterException {
		// Only R2 and R3 are accepted, and R1 and C1 keep their values; any other name throws
		// FilterException.
		for(int t=0; t < p.length; t++) {
			switch(p[t].name)
			{
				case "R2":	R2=p[t].sensitivity;	break;
				case "R3":	R3=p[t].sensitivity;	break;

				default:	throw new FilterException(p[t].name);
			}
		}
		
		R2e=R2;
		R3e=R3;
	}


	@Override
	public final void computeParamResponse(String param, double value, double[] cRng, double[] rRng, double[] qRng) {
		switch(param) {
			case "R1":
				R1=value;
				C1=1/(2*Math.PI*bandwidthFactor*coefC*value*coefA);
				break;

			case "R2":
				// When gain is 1 or less, the divider keeps its values until the rounding step
				// below.
				if(gain>1) {
					R2=value;
					R3=value*(gain-1);
				}
				break;

			case "R3":
				if(gain>1) {
					R3=value;
					R2=value/(gain-1);
				}
				break;

			case "C1":
				C1=value;
				R1=1/(2*Math.PI*bandwidthFactor*coefC*value*coefA);
				break;

			default:
				computeValues(null, null, null);
				return;
		}
		
		// The part the caller fixed keeps its exact value; the others are snapped to their series.
		R1e="R1".equals(param) ? R1 : ESeries.roundNearest(R1, rRng);
		R2e="R2".equals(param) ? R2 : ESeries.roundNearest(R2, rRng);
		R3e="R3".equals(param) ? R3 : ESeries.roundNearest(R3, rRng);
		C1e="C1".equals(param) ? C1 : ESeries.roundNearest(C1, cRng);
	}

	@Override
	public final ArrayList getParameters() {
		ArrayList ret=new ArrayList<>();
		ret.add(new Component2(this, 1, "C1", C1, C1e));
		ret.add(new Component2(this, 2, "R1", R1, R1e));
		
		// When neither resistor is positive, as with the unity-gain markers, the divider is
		// hidden.
		if(R2 > 0. || R3 > 0.) {
			ret.add(new Component2(this, 2, "R2", R2, R2e));
			ret.add(new Component2(this, 2, "R3", R3, R3e));
		}
		
		double gbw=gbwProduct(gain, bandwidthFactor, q);
		ret.add(new Component2(this, 4, "U1", gbw, gbw));
		ret.add(new Component2(this, "Gain", describeSchematicGain()));
		ret.add(new Component2(this, "Freq", describeCutoff()));
		return ret;
	}

	@Override
	public final ArrayList sampleResponse(double freqStart, double freqStop, int count) {
		double gn=getGain();
		double tau=R1e*C1e;

		// The gain is passed unnegated here; the stage-1 input impedance is again that of R1e in
		// series with C1e.
		ArrayList<ResponsePoint> arr=sweepLogHighpass(freqStart, freqStop, count, gn, tau);
		if(this.stage==1) {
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
		double gn=getGain();
		double tau=R1e*C1e;
		return sweepExpDecay(freq, gn, tau);
	}


	@Override
	public final Component2 findComponent(String name) {
		double gbw;

		switch(name) {
			case "C1":	return new Component2(this, 1, name, C1, C1e);
			case "R1":	return new Component2(this, 2, name, R1, R1e);
			case "R2":	return new Component2(this, 2, name, R2, R2e);
			case "R3":	return new Component2(this, 2, name, R3, R3e);

			case "U1":
				gbw=gbwProduct(gain, bandwidthFactor, q);
				return new Component2(this, 4, name, gbw, gbw);
		}
		return null;
	}

	@Override
	public final Component2[] getComponents()
	{
		// A negative realized value blanks the name, so the R2 marker entry carries no part name.
		return new Component2[] { new Component2(this, 2, R2e<0 ? "" : "R2", R2, R2e),
													new Component2(this, 2, R3e<0 ? "" : "R3", R3, R3e) };
	}

	@Override
	public final double getGain()
	{
		// R2e below zero is the unity marker; otherwise R2e 1000 and R3e 2000 give 3.
		if(R2e<0)
			return 1;
		return 1+R3e/R2e;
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
		// Recomputed from realized R1e and C1e, so it can differ from the bandwidthFactor shown by
		// getInfoItems.
		return 1/(2*Math.PI*R1e*C1e);
	}
	
	@Override
	public final void setParam(String name, double value) {
		// R3 may be set to any value; the others only to positive ones
		switch(name) {
			case "R1":
				if(value > 0.0) {
					R1e=value;
					R1=value;
				}
				break;
	
			case "R2":
				if(value > 0.0) {
					R2e=value;
					R2=value;
				}
				break;
	
			case "R3":
				R3e=value;
				// A non-positive R3 with a positive R2 selects the no-gain schematic, while
				// getGain still returns 1 + R3e/R2e.
				R3=value;
				break;
	
			case "C1":
				if(value > 0.0) {
					C1e=value;
					C1=value;
				}
				break;
		}
	}
	
	@Override
	public final ArrayList buildSchematic() {
		// When either divider resistor is non-positive, as in the unity-gain defaults -1 and 0,
		// buildHighpassOnePoleNonInverting is used.
		return ((R2 <= 0) || (R3 <= 0)) ? SchematicElement.buildHighpassOnePoleNonInverting() : SchematicElement.buildHighpassOnePoleNonInvertingWithGain();
	}

}
