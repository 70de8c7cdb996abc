package filter;

import gui.Messages;
import java.util.ArrayList;
import circuit.units.ValueFormat;

/***************************************************************************
 * The class implements a Bandstop filter. Based on a given approximation,
 * spec and topology, the class allocates the required filter structure and
 * performs the design.
 *
 */
public final class BandstopFilter extends FilterDesign
{
	private static final long serialVersionUID = 8009291867113023856L;
	BandstopFilter(FilterSpec spec, ResponseType approximation,
			PoleTopology topology)
	{
		super(FilterType.Bandstop, spec, approximation, topology);
	}


	@Override
	public void design() throws FilterException
	{
		// In case order was not determined, determine now
		if (!spec.fixedOrder)
		{
			// Now compute minimum filter order using the desired attenuation
			spec.order = minimumOrder();
		}
		else
		{
			//	Use Lowpass filter specifications in case of bandstop
			spec.order = spec.order / 2;
		}

		// Do some sanity checks
		if (spec.order <= 0 || spec.order > 10)
		{
			if (spec.order > 10)
			{
				throw new FilterException(Messages.format(
						"ExFilterOrderTooBig1", Integer.toString(spec.order)));
			}
			else
			{
				throw new FilterException(Messages.format(
						"ExFilterOrderGreaterThanMax1", Integer.toString(10)));
			}
		}

		// Number of sections
		index = (int) Math.ceil(spec.order / 2.0);

		// Calculate coefficient A (section gain or stage gain)
		double A = Math.pow(spec.gain, (1.0 / spec.order));
		int stage = 1;

		// When Sallen Key is used, must use a separate stage in case A < 1
		if (topology == PoleTopology.SallenKey && spec.gain < 1.0)
		{
			A = 1.0;

			// Add a separate gain stage to the chain
			InvAmplifierStage gainStage = new InvAmplifierStage(spec.gain, spec.centerFrequency
					+ 0.5 * spec.passbandWidth);
			sections.add(gainStage);

			// Increment stage
			stage += 1;
		}

		// Implement each given stage
		for (int i = 1; i <= index; i++)
		{
			/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
			 * Create bandpass section (Q, central frequency and gain)
			 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
			switch (topology)
			{
				/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
				 * MFB (multiple feedback topology)
				 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
				case MultipleFeedback_SingleEndedInput:
				{
					// Create new filter and add it to the sections list
					BandpassMfbFilter thisStage = new BandpassMfbFilter(stage, Pole.getPole(
							approximation, spec.order, i, spec.ripple), 1.0, spec, 0);
					sections.add(thisStage);

					// Increment stage
					stage += 1;

					// In case two stages required, create second stage
					if (thisStage.needsSecondStage())
					{
						BandpassMfbFilter thisStage2 = new BandpassMfbFilter(stage, Pole.getPole(
								approximation, spec.order, i, spec.ripple), 1.0, spec, 2);
						sections.add(thisStage2);

						// Increment stage
						stage += 1;
					}

					break;
				}

				/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
				 * Sallen Key
				 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
				case SallenKey:
				{
					// Create new filter and add it to the chain
					BandstopSallenKeyFilter thisStage = new BandstopSallenKeyFilter(stage, Pole.getPole(
							approximation, spec.order, i, spec.ripple), A, spec, 0);
					sections.add(thisStage);

					// Increment stage
					stage += 1;

					// In case two stages required, create second stage
					if (thisStage.needsSecondStage())
					{
						BandstopSallenKeyFilter thisStage2 = new BandstopSallenKeyFilter(stage, Pole.getPole(
								approximation, spec.order, i, spec.ripple), A, spec, 2);
						sections.add(thisStage2);

						// Increment stage
						stage += 1;
					}

					break;
				}

				/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
				 * Not implemented
				 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
				default:
					throw new FilterException(Messages.format(
							"ExTopologyNotImplemented1", topology.toString()));
			}
		}

		// Restore the full filter order
		index = spec.order;
		spec.order = spec.order << 1;



		/** ************************************************************
		 * Now implement the last stage (adder)
		 ************************************************************* */
		switch (topology)
		{
			case MultipleFeedback_SingleEndedInput:
				// At this point stage is one more than the number of sections added; an odd value
				// selects the subtractor and an even value the inverting adder. Sallen-Key adds no
				// final stage.
				if ((stage % 2) != 0)
				{
					SubtractorFilter addFilter = new SubtractorFilter(stage,
							spec.centerFrequency + spec.passbandWidth, spec.gain);
					sections.add(addFilter);
				}
				else
				{
					InvertingAdder addFilter = new InvertingAdder(stage,
							spec.centerFrequency + spec.passbandWidth, spec.gain);
					sections.add(addFilter);
				}
				break;
		}
	}


	@Override
	public ArrayList buildDefaultSweep()
	{
		// Set minimum frequency to a power of ten near 1/100 of the central frequency
		double fMin = Math.max(.01, Math.pow(10.0, Math.round(Math
				.log10(spec.centerFrequency / 100.0))));

		// Set maximum frequency to a power of ten near 100 times the central frequency
		double fMax = Math.pow(10.0, Math.round(Math.log10(spec.centerFrequency * 100.0)));

		// 1000 points on a logarithmic scale
		return computeResponse(fMin, fMax, -1000);
	}

	@Override
	public ArrayList buildStepResponse()
	{
		return stepResponse(10.0 / spec.centerFrequency);
	}


	@Override
	public ArrayList getInfoItems()
	{
		// Summary of the filter specification
		ArrayList filterInfo = new ArrayList();
		filterInfo.add(new LabeledValue(Messages.get("FltType"),
				Messages.format("FltTypeParam2", Messages.get("FltBandstop"), approximation.toString())));
		filterInfo.add(new LabeledValue(Messages.get("FltTopology"), topology.toString()));
		filterInfo.add(new LabeledValue(Messages.get("FltOrder"), Integer.toString(spec.order)));
		filterInfo.add(new LabeledValue(Messages.get("FltStageNumber"), Integer.toString(index)));
		filterInfo.add(new LabeledValue(Messages.get("FltGain"),
				Messages.format("FltGainParam2",
				ValueFormat.formatGeneral(spec.gain),
				ValueFormat.formatGeneral(ValueFormat.toDecibels(spec.gain)))));

		// Filter parameters given approximation
		filterInfo.add(new LabeledValue(Messages.get("FltCenterFreq"),
				ValueFormat.formatFrequency(spec.centerFrequency)));
		filterInfo.add(new LabeledValue(Messages.get("FltRipple"),
				Messages.format("FltRippleParam1",
				ValueFormat.formatGeneral(spec.ripple))));
		filterInfo.add(new LabeledValue(Messages.get("FltCornerFreqAtt"),
				Messages.format("FltCornerFreqAttParam1",
				ValueFormat.formatGeneral(cutoffAttenuation()))));
		filterInfo.add(new LabeledValue(Messages.get("FltRejectionBand"),
				ValueFormat.formatFrequency(spec.passbandWidth)));

		//	Add stopband data if not in sized by order mode
		if (!spec.fixedOrder)
		{
			filterInfo.add(new LabeledValue(Messages.get("FltStopbandWidth"),
					ValueFormat.formatFrequency(spec.stopbandWidth)));
			filterInfo.add(new LabeledValue(Messages.get("FltStopbandAtt"),
					Messages.format("FltStopbandAttParam1",
					ValueFormat.formatGeneral(spec.stopbandAttenuation))));
		}

		return filterInfo;
	}

}
