/*
 * Designs a bandpass filter by building one or two stages for each pole pair of a lowpass
 * prototype of half the bandpass order, in the chosen topology. It also supplies the default
 * frequency sweep, the step-response window and the summary rows. design must run before
 * getInfoItems, because it rewrites spec.order and index, which those rows display.
 */
package filter;

import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;

public final class BandpassFilter extends FilterDesign
{
   private static final long serialVersionUID = -8009253445901222607L;
   //***************************************************************************
   BandpassFilter(FilterSpec userSpec, ResponseType expType, PoleTopology userTopology)
   {
      super(FilterType.Bandpass, userSpec, expType, userTopology);
   }

   //***************************************************************************
   public final void design() throws FilterException
   {
      int i, num = 1;

      // A computed order is already the prototype order, while a fixed order is taken as the
      // bandpass order and halved.
      if (!spec.fixedOrder)
         spec.order = minimumOrder();
      else spec.order /= 2;

      // Only prototype orders 1 to 10 are built; above 10 the exception names the order, and at
      // zero or below it uses the message with 10 as its argument.
      if (spec.order > 0 && spec.order <= 10)
      {
         // index counts the pole pairs; for example, order 5 gives 3.
         index = (int) Math.ceil(spec.order / 2.0);
         // k spreads the gain evenly over the order; for example, gain 8 at order 3 gives 2.
         double k = Math.pow(spec.gain, 1.0 / spec.order);

         if (topology == PoleTopology.SallenKey)
         {
            // For Sallen-Key with gain below 1, a leading inverting amplifier takes the whole gain
            // and every bandpass stage gets k = 1; stage numbering then starts at 2.
            if (spec.gain < 1)
            {
               k = 1.0;
               // The amplifier is given the upper passband edge, the centre plus half the passband
               // width.
               sections.add(new InvAmplifierStage(spec.gain, spec.centerFrequency + 0.5*spec.passbandWidth));
               num++;
            }
         }

         for (i = 1; i <= index; i++)
         {
            switch (topology)
            {
               case MultipleFeedback_SingleEndedInput:
               {
                  BandpassMfbFilter tmpStage = new BandpassMfbFilter(num, Pole.getPole(approximation, spec.order, i, spec.ripple), k, spec, 0);
                  sections.add(tmpStage);
                  num++;
                  // When a pole needs a second stage, the same pole is built again with the last
                  // argument 2 and takes the next stage number.
                  if (tmpStage.needsSecondStage())
                  {
                     tmpStage = new BandpassMfbFilter(num, Pole.getPole(approximation, spec.order, i, spec.ripple), k, spec, 2);
                     sections.add(tmpStage);
                     num++;
                  }
                  break;
               }
               case MultipleFeedback_FullyDifferential:
               {
                  BandpassMfbFullyDiffFilter tmpStage = new BandpassMfbFullyDiffFilter(num, Pole.getPole(approximation, spec.order, i, spec.ripple), k, spec, 0);
                  sections.add(tmpStage);
                  num++;
                  if (tmpStage.needsSecondStage())
                  {
                     tmpStage = new BandpassMfbFullyDiffFilter(num, Pole.getPole(approximation, spec.order, i, spec.ripple), k, spec, 2);
                     sections.add(tmpStage);
                     num++;
                  }
                  break;
               }
               case SallenKey:
               {
                  BandpassSallenKey tmpStage = new BandpassSallenKey(num, Pole.getPole(approximation, spec.order, i, spec.ripple), k, spec, 0);
                  sections.add(tmpStage);
                  num++;
                  if (tmpStage.needsSecondStage())
                  {
                     tmpStage = new BandpassSallenKey(num, Pole.getPole(approximation, spec.order, i, spec.ripple), k, spec, 2);
                     sections.add(tmpStage);
                     num++;
                  }
                  break;
               }
               default:
                  // Any other topology raises FilterException naming it, and spec.order is left at
                  // its halved value.
                  throw new FilterException(Messages.format("ExTopologyNotImplemented1", topology.toString()));
            }
         }

         // index becomes the prototype order and spec.order is doubled back to the bandpass order.
         // getInfoItems shows both.
         index = spec.order;
         spec.order <<= 1;
      }
      else
         throw new FilterException(spec.order > 10 ? Messages.format("ExFilterOrderTooBig1", Integer.toString(spec.order))
                                   : Messages.format("ExFilterOrderGreaterThanMax1", Integer.toString(10)));
   }

   //***************************************************************************
   public final ArrayList buildDefaultSweep()
   {
      // The sweep covers two decades either side of the centre, rounded to powers of ten; for
      // example, 3.5 kHz gives 100 Hz to 1 MHz, and fmin never drops below 0.01.
      double fmin = Math.max(0.01, Math.pow(10, Math.round(Math.log10(spec.centerFrequency / 100.0))));
      double fmax = Math.pow(10, Math.round(Math.log10(spec.centerFrequency * 100.0)));
      // The count -1000 asks for 1000 points; sampleResponse treats a negative count as
      // logarithmic spacing.
      return(computeResponse(fmin, fmax, -1000));
   }

   //***************************************************************************
   public final ArrayList buildStepResponse()
   {
      double r = 10.0,
             fZero = spec.centerFrequency;
      // The window is ten periods of the centre frequency; for example, 1 kHz gives 10 ms.
      return(stepResponse(r / fZero));
   }

   //***************************************************************************
   public final ArrayList getInfoItems()
   {
      ArrayList coefficients = new ArrayList();
      coefficients.add(new LabeledValue(Messages.get("FltType"), Messages.format("FltTypeParam2", Messages.get("FltBandpass"), approximation.toString())));
      coefficients.add(new LabeledValue(Messages.get("FltTopology"), topology.toString()));
      // After design, this row shows the bandpass order and the stage-number row shows the
      // prototype order.
      coefficients.add(new LabeledValue(Messages.get("FltOrder"), Integer.toString(spec.order)));
      coefficients.add(new LabeledValue(Messages.get("FltStageNumber"), Integer.toString(index)));
      coefficients.add(new LabeledValue(Messages.get("FltGain"),
                                        Messages.format("FltGainParam2", ValueFormat.formatGeneral(spec.gain), ValueFormat.formatGeneral(ValueFormat.toDecibels(spec.gain)))));
      coefficients.add(new LabeledValue(Messages.get("FltCenterFreq"), ValueFormat.formatFrequency(spec.centerFrequency)));
      coefficients.add(new LabeledValue(Messages.get("FltRipple"), Messages.format("FltRippleParam1", ValueFormat.formatGeneral(spec.ripple))));
      coefficients.add(new LabeledValue(Messages.get("FltCornerFreqAtt"), Messages.format("FltCornerFreqAttParam1", ValueFormat.formatGeneral(cutoffAttenuation()))));
      coefficients.add(new LabeledValue(Messages.get("FltPassbandWidth"), ValueFormat.formatFrequency(spec.passbandWidth)));
      // The stopband rows appear only when design computed the order from them.
      if (!spec.fixedOrder)
      {
         coefficients.add(new LabeledValue(Messages.get("FltStopbandWidth"), ValueFormat.formatFrequency(spec.stopbandWidth)));
         coefficients.add(new LabeledValue(Messages.get("FltStopbandAtt"), Messages.format("FltStopbandAttParam1", ValueFormat.formatGeneral(spec.stopbandAttenuation))));
      }
      return(coefficients);
   }
}
