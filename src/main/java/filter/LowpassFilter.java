/*
 * Turns a lowpass FilterSpec into a chain of stages. It chooses the order, splits it into
 * ceil(order/2) sections, and builds one stage per section for the selected topology, each with a
 * pole from the approximation. design must run first, since it sets spec.order, index and the
 * sections list that the other methods rely on. The sweep and step helpers size their frequency
 * and time ranges from the corner frequency, and getInfoItems formats the spec into localized
 * label/value rows.
 */
package filter;

import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;

public final class LowpassFilter extends FilterDesign
{
  private static final long serialVersionUID = 1594085411658645743L;
  LowpassFilter(FilterSpec spec, ResponseType responseType,
      PoleTopology topology)
  {
    super(FilterType.Lowpass, spec, responseType, topology);
  }

  @Override
  public void design() throws FilterException
  {
    // Unless the user fixed the order, minimumOrder supplies one and overwrites spec.order.
    if(!spec.fixedOrder)
      spec.order = minimumOrder();

    // Orders outside 1..10 are rejected before any stage is built.
    if(spec.order <= 0 || spec.order > 10) {
      String str;
      if(spec.order > 10)
        str = Messages.format("ExFilterOrderTooBig1", Integer.toString(spec.order));
      else
        str = Messages.format("ExFilterOrderGreaterThanMax1", Integer.toString(10));

      throw new FilterException(str);
    }

    // Sections hold up to two poles each: order 5 gives index 3, and in topologies that mix
    // section types the odd first section takes a one-pole stage.
    index = (int)Math.ceil(spec.order/2.);
    boolean odd = spec.order%2 == 1;
    // Total gain is split evenly as the index-th root, e.g. a spec gain of 8 over 3 sections gives
    // 2 per section.
    double gainExp = 1./index;
    double gain = Math.pow(spec.gain, gainExp);

    for(int i=1; i<=index; i++) {
      Pole pole;
      // A fixed second-order design with a positive quality uses that quality directly instead of
      // the approximation's pole.
      if(spec.fixedOrder && spec.order==2 && spec.quality > 0)
        pole = Pole.fromQuality(spec.quality);
      else
        pole = Pole.getPole(approximation, spec.order, i, spec.ripple);

      FilterStage section;
      switch(topology) {
        // A non-inverting stage's gain cannot be below 1, so a smaller per-section gain is
        // refused.
        case RealPoleNonInv:
          if(gain < 1)
            throw new FilterException();
          section = new LowpassOnePoleNonInverting(i, pole, gain, spec.cornerFreq);
          break;
        case RealPoleInv:
          section = new LowpassOnePoleInverting(i, pole, gain, spec.cornerFreq);
          break;
        case HighRLC:
          // The RLC sections accept only order 2 and no gain above 1.
          if(spec.order!=2 || gain > 1) throw new FilterException();
          section = new LowpassTwoPoleRlc(i, pole, gain, spec.cornerFreq, true);
          break;
        case LowRLC:
          if(spec.order!=2 || gain > 1) throw new FilterException();
          section = new LowpassTwoPoleRlc(i, pole, gain, spec.cornerFreq, false);
          break;
        case RealPole_FullyDifferential:
          section = new LowpassOnePoleStage(i, pole, gain, spec.cornerFreq);
          break;

        case SallenKey:
          // Below unity gain the one-pole section of an odd order is inverting, otherwise
          // non-inverting; all other sections are Sallen-Key.
          if(gain < 1)
            section = (odd && i==1)?
                new LowpassOnePoleInverting(i, pole, gain, spec.cornerFreq) :
                new LowpassTwoPoleSallenKey(i, pole, gain, spec.cornerFreq);
          else
            section = (odd && i==1)?
                new LowpassOnePoleNonInverting(i, pole, gain, spec.cornerFreq) :
                new LowpassTwoPoleSallenKey(i, pole, gain, spec.cornerFreq);
          break;
        case MultipleFeedback_SingleEndedInput:
          // Odd orders put a one-pole section first; every other section is a two-pole
          // multiple-feedback stage.
          section = (!odd || i!=1)?
              new TwoPoleMfbLowpass(i, pole, gain, spec.cornerFreq) :
              new LowpassOnePoleInverting(i, pole, gain, spec.cornerFreq);
          break;
        case MultipleFeedback_FullyDifferential:
          section = (!odd || i!=1)?
              new MfbLowpassFilter(i, pole, gain, spec.cornerFreq) :
              new LowpassOnePoleStage(i, pole, gain, spec.cornerFreq);
          break;
        case MultipleFeedback_DifferentialInput:
          // The differential-input multiple-feedback form is built only as a single second-order
          // section.
          if(spec.order != 2) throw new FilterException();
          section = new LowpassTwoPoleMfbDiff(i, pole, gain, spec.cornerFreq);
          break;
        case InTheLoop_SingleEndedInput:
          section = (!odd || i!=1)?
              new TwoPoleLoopLowpass(i, pole, gain, spec.cornerFreq) :
              new LowpassOnePoleInverting(i, pole, gain, spec.cornerFreq);
          break;
        case InTheLoop_FullyDifferential:
          section = (!odd || i!=1)?
              new TwoPoleLowpassLoopFilter(i, pole, gain, spec.cornerFreq) :
              new LowpassOnePoleStage(i, pole, gain, spec.cornerFreq);
          break;
        default:
          throw new FilterException(Messages.format("ExTopologyNotImplemented1",
              topology.toString()));
      }

      sections.add(section);
    }
  }

  @Override
  public ArrayList buildDefaultSweep()
  {
    double f = spec.cornerFreq;
    double fMin = 0.01;
    // The range spans two decades on each side, rounded to whole decades: a 1500 Hz corner gives
    // 10 Hz to 100 kHz, and fMin never drops below 0.01.
    fMin = Math.max(fMin, Math.pow(10, Math.round(Math.log10(f/100))));
    double fMax = Math.pow(10, Math.round(Math.log10(f*100)));
    // -1000 follows the negative-count convention that the stages' sampleResponse reads as 1000
    // logarithmically spaced points.
    return computeResponse(fMin, fMax, -1000);
  }

  @Override
  public ArrayList buildStepResponse()
  {
    // Simulates ten periods of the corner frequency, e.g. 10 ms for 1 kHz.
    return stepResponse(10/spec.cornerFreq);
  }

  @Override
  public ArrayList getInfoItems()
  {
    ArrayList<LabeledValue> items = new ArrayList<>();
    String str = Messages.get("FltLowpass");
    items.add(new LabeledValue(Messages.get("FltType"),
        Messages.format("FltTypeParam2", str, approximation.toString())));
    items.add(new LabeledValue(Messages.get("FltTopology"), topology.toString()));
    items.add(new LabeledValue(Messages.get("FltOrder"), Integer.toString(spec.order)));
    items.add(new LabeledValue(Messages.get("FltStageNumber"), Integer.toString(index)));


    str = Messages.format("FltGainParam2", ValueFormat.formatGeneral(spec.gain),
      ValueFormat.formatGeneral(ValueFormat.toDecibels(spec.gain)));
    items.add(new LabeledValue(Messages.get("FltGain"), str));
    items.add(new LabeledValue(Messages.get("FltCornerFreq"), ValueFormat.formatFrequency(spec.cornerFreq)));
    items.add(new LabeledValue(Messages.get("FltRipple"),
        Messages.format("FltRippleParam1", ValueFormat.formatGeneral(spec.ripple))));
    str = Messages.format("FltCornerFreqAttParam1", ValueFormat.formatGeneral(cutoffAttenuation()));
    items.add(new LabeledValue(Messages.get("FltCornerFreqAtt"), str));

    // Stopband rows appear only when the order was derived from them.
    if (!spec.fixedOrder) {
      items.add(new LabeledValue(Messages.get("FltStopbandFreq"),
          ValueFormat.formatFrequency(spec.stopbandFrequency)));
      str = Messages.format("FltStopbandAttParam1", ValueFormat.formatGeneral(spec.stopbandAttenuation));
      items.add(new LabeledValue(Messages.get("FltStopbandAtt"), str));
    }

    return items;
  }
}
