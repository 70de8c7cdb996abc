/*
 * Models a four-resistor difference amplifier that keeps R1, R2 and R3 equal and sets its gain as
 * R4/R2. The constructor stores gain and bandwidth and sizes the resistors through computeValues.
 * computeComponentResponse and computeParamResponse then rebuild them from given R2 and R4 values
 * or from one named resistor, copying the value into all three equal resistors. The stage has no
 * response of its own: sampleResponse and stepResponse return empty lists, and adjustResponse
 * rewrites the samples it is given.
 */
package filter;

import circuit.schematic.SchematicElement;
import circuit.units.ESeries;
import java.util.ArrayList;

/**
 * Subtractor — four-resistor op-amp difference amplifier: R1 = R2 = R3, R4 sets the gain.
 */
final class SubtractorFilter extends FilterStage
{
	private static final long serialVersionUID = 1968233657803989627L;
	/**
	 * Every method that writes R1, R2 or R3 gives all three the same value.
	 */
	private double r1Value;

	private double r2Value;

	private double r3Value;

	private double r4Value;

	private double r1Scaled;

	private double r2Scaled;

	private double r3Scaled;

	private double r4Scaled;

	SubtractorFilter(final int stageNumber, final double bandwidth, final double gain)
	{
		super(Topology.Subtractor, stageNumber);
		this.gain = gain;
		this.bandwidthFactor = bandwidth;
		this.computeValues(null, null, null);
	}

	@Override
	public final boolean isInverting()
	{
		return false;
	}

	@Override
	final double getReferenceFreq()
	{
		// The reference frequency is the bandwidth passed to the constructor.
		return this.bandwidthFactor;
	}

	@Override
	public final double gainPartner(final double omega)
	{
		// Given R2 (passed as omega), returns R4 = gain·R2.
		return this.gain * omega;
	}

	@Override
	public final double gainError(final double gbw, final double g)
	{
		// Relative error of the first argument over the second against the target gain;
		// 21000/10000 with gain 2 gives 0.05.
		final double err = gbw / g - this.gain;
		return err / this.gain; // normalise
	}

	@Override
	public final void computeValues(final double[] capSeries, final double[] resSeries, final double[] indSeries)
	{
		if (resSeries == null)
		{
			// Default: R1 = R2 = R3 = 10000 and R4 = gain·10000, so 20000 for gain 2.
			final double base = 10000.0;
			this.r2Value = base;
			this.r1Value = base;
			this.r3Value = base;
			this.r4Value = this.gain * base;
			this.r1Scaled = this.r1Value;
			this.r2Scaled = this.r2Value;
			this.r3Scaled = this.r3Value;
			this.r4Scaled = this.r4Value;
		}
		else
		{
			// Element 0 of the result gives the exact values and element 1 the rounded ones; in
			// each Triplet, first is R4 and second the shared R1–R3 value.
			final ArrayList extremes = findBestGainPairs(10000.0, resSeries);
			this.r1Value = this.r2Value = this.r3Value = ((Triplet) extremes.get(0)).second;
			this.r4Value = ((Triplet) extremes.get(0)).first;
			this.r1Scaled = this.r2Scaled = this.r3Scaled = ((Triplet) extremes.get(1)).second;
			this.r4Scaled = ((Triplet) extremes.get(1)).first;
		}
	}

	@Override
	public final void computeComponentResponse(final Component2[] comps, final double[] capSeries, final double[] resSeries, final double[] indSeries) throws FilterException
	{
		for (final Component2 comp : comps)
		{
			switch (comp.name)
			{
				case "R2":
					this.r2Value = comp.sensitivity;
					break;
				case "R4":
					this.r4Value = comp.sensitivity;
					break;
				default:
					throw new FilterException(comp.name);
			}
		}
		// R1 and R3 follow R2, and all four resistors keep the given, unrounded values.
		this.r1Value = this.r2Value;
		this.r3Value = this.r2Value;
		this.r1Scaled = this.r1Value;
		this.r2Scaled = this.r2Value;
		this.r3Scaled = this.r3Value;
		this.r4Scaled = this.r4Value;
	}

	@Override
	public final void computeParamResponse(final String name, final double value, final double[] capSeries, final double[] resSeries, final double[] indSeries)
	{
		switch (name)
		{
			case "R1":
			case "R2":
			case "R3":
				// Any of the three equal resistors sets all three exactly; only R4 = gain·value is
				// rounded.
				this.r1Value = value;
				this.r2Value = value;
				this.r3Value = value;
				this.r1Scaled = value;
				this.r2Scaled = value;
				this.r3Scaled = value;
				this.r4Value = this.gain * value;
				this.r4Scaled = ESeries.roundNearest(this.r4Value, resSeries);
				break;
			case "R4":
				this.r4Value = value;
				this.r4Scaled = value;
				// With R4 fixed, the equal resistors become R4/gain, rounded once and shared.
				this.r2Value = value / this.gain;
				this.r1Value = this.r2Value;
				this.r3Value = this.r2Value;
				this.r1Scaled = ESeries.roundNearest(this.r1Value, resSeries);
				this.r2Scaled = this.r1Scaled;
				this.r3Scaled = this.r1Scaled;
				break;
			default:
				this.computeValues(null, null, null);
				break;
		}
	}

	@Override
	public final ArrayList getParameters()
	{
		final ArrayList parameters = new ArrayList();
		parameters.add(new Component2(this, 2, "R1", this.r1Value, this.r1Scaled));
		parameters.add(new Component2(this, 2, "R2", this.r2Value, this.r2Scaled));
		parameters.add(new Component2(this, 2, "R3", this.r3Value, this.r3Scaled));
		parameters.add(new Component2(this, 2, "R4", this.r4Value, this.r4Scaled));
		// U1 is reported with the gbwProduct of gain and bandwidth as both its values.
		final double gbw = gbwProduct(this.gain, this.bandwidthFactor, 1.0);
		parameters.add(new Component2(this, 4, "U1", gbw, gbw));
		parameters.add(new Component2(this, "Gain", this.describeSchematicGain()));
		return parameters;
	}

	@Override
	public final Component2 findComponent(final String name)
	{
		switch (name)
		{
			case "R1":
				return new Component2(this, 2, name, this.r1Value, this.r1Scaled);
			case "R2":
				return new Component2(this, 2, name, this.r2Value, this.r2Scaled);
			case "R3":
				return new Component2(this, 2, name, this.r3Value, this.r3Scaled);
			case "R4":
				return new Component2(this, 2, name, this.r4Value, this.r4Scaled);
			case "U1":
				final double gbw = gbwProduct(this.gain, this.bandwidthFactor, 1.0);
				return new Component2(this, 4, name, gbw, gbw);
			default:
				return null;
		}
	}

	@Override
	public final Component2[] getComponents()
	{
		return new Component2[]
		{
			new Component2(this, 2, "R2", this.r2Value, this.r2Scaled), new Component2(this, 2, "R4", this.r4Value, this.r4Scaled)
		};
	}

	@Override
	public final double getGain()
	{
		return this.r4Scaled / this.r2Scaled;
	}

	@Override
	public final ArrayList sampleResponse(final double fStart, final double fEnd, final int numPoints)
	{
		// Returns nothing here; adjustResponse transforms the samples instead.
		return new ArrayList(0);
	}

	@Override
	public final ArrayList stepResponse(final double f)
	{
		return new ArrayList(0);
	}

	@Override
	final void adjustResponse(final ArrayList samples)
	{
		final double g = this.getGain();
		final double r2 = this.r2Scaled;
		for (final ResponsePoint sample : (ArrayList<ResponsePoint>) samples)
		{
			// Order matters: negating, adding one, then scaling maps a value x to g·(1 − x), so
			// 0.25 with g = 2 gives 1.5.
			sample.scaleBy(-1.0);
			sample.addOne();
			sample.scaleBy(g);
			// Combines inputImpedance with R2 by the parallel formula x·R/(x + R): 10000 with 10000 gives
			// 5000.
			sample.inputImpedance = sample.inputImpedance * r2 / (sample.inputImpedance + r2);
		}
	}

	@Override
	public final ArrayList buildSchematic()
	{
		return SchematicElement.buildSubtractor();
	}
}
