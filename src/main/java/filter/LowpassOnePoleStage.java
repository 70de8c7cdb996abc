/*
 * Designs a fully differential first-order lowpass stage from R1, R2 and C1, where R2/R1 sets the
 * gain and the product R2·C1 sets the cutoff. Construction stores q = 0.5, the gain and
 * bandwidthFactor, then computeValues picks nominal parts; computeParamResponse,
 * computeComponentResponse and setParam change them later. Every part has an exact and a shown
 * value. getGain, getReferenceFreq, sampleResponse and stepResponse all read the shown values, so
 * rounding shows up in the plotted response.
 */
package filter;

import circuit.schematic.SchematicElement;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;

final class LowpassOnePoleStage extends FilterStage
{
  private static final long serialVersionUID = 1688858593393971063L;
  /**
   * -1 marks a value not yet computed.
   */
  private double c1Value=-1, r1Value=-1, r2Value=-1;
  private double c1Shown=-1, r1Shown=-1, r2Shown=-1;

  LowpassOnePoleStage(int stage, Pole pole, double gain, double cutoff)
  {
    super(Topology.LowpassOnePoleFD, stage, pole);

    this.q = .5;
    this.gain = gain;
    // bandwidthFactor stores the cutoff scaled by coefC; the code divides by coefC wherever the
    // plain cutoff is needed.
    this.bandwidthFactor = coefC*cutoff;

    computeValues(null, null, null);
  }

  @Override
  public boolean isInverting(){
    return true;
  }

  @Override
  public double gainPartner(double f) {
    return gain*f;
  }

  @Override
  public double gainError(double value, double expected){
    return (value/expected - gain)/gain;
  }

  @Override
  public void computeValues(double[] zes, double[] fes, double[] derivatives)
  {
    // Nominal design: C1 comes from toleranceStep, then R2 = coefA/(2π·f·C1) and R1 = R2/gain, so
    // gain 2 makes R1 half of R2; only C1 is rounded, to the zes series.
    if(fes == null) {
      double cutoff = bandwidthFactor/coefC;
      c1Value = toleranceStep(cutoff);
      r2Value = coefA/(2*Math.PI*cutoff*c1Value);
      r1Value = r2Value/gain;
      c1Shown = ESeries.roundNearest(c1Value, zes);
      r1Shown = r1Value;
      r2Shown = r2Value;
      return;
    }

    // rcProduct is the R2·C1 product the cutoff requires; every candidate below is judged against
    // it.
    double rcProduct = coefA/(2*Math.PI*bandwidthFactor/coefC);

    ArrayList<Triplet> list = findBestGainPairs(1000, fes);
    double minError = Double.MAX_VALUE; // minimum deviation found
    // entries come in pairs: exact value followed by its series value
    for(int i=0, n=list.size(); i<n; ) {
      double r1 = list.get(i).second;  double r2 = list.get(i++).first;
      double mr1 = list.get(i).second; double mr2 = list.get(i++).first;

      // C1 is derived from the series R2 and then rounded; the error is the absolute gap between
      // the rounded R2·C1 and rcProduct, and the strict comparison keeps the earliest pair on
      // ties.
      double c1 = rcProduct/mr2;
      double c1Rounded = ESeries.roundNearest(c1, zes);
      double error = Math.abs(mr2*c1Rounded - rcProduct);
      // save the best
      if(error < minError) {
        minError = error;
        c1Value = c1;
        c1Shown = c1Rounded;
        r1Value = r1;
        r1Shown = mr1;
        r2Value = r2;
        r2Shown = mr2;
      }
    }
  }

  @Override
  public void computeComponentResponse(Component2[] comps, double[] zes, double[] fes, double[] derivatives)
      throws FilterException
  {
    for(Component2 comp: comps) {
      switch(comp.name) {
        case "R1": r1Value = comp.sensitivity;  break;
        case "R2": r2Value = comp.sensitivity;  break;
        default: throw new FilterException(comp.name);
      }
    }

    // C1 is recomputed from the new R2 so that R2·C1 still matches the cutoff; names other than R1
    // and R2 throw.
    c1Value = coefA/(2*Math.PI*(bandwidthFactor/coefC)*r2Value);
    r1Shown = r1Value;
    r2Shown = r2Value;
    c1Shown = ESeries.roundNearest(c1Value, zes);
  }

  @Override
  public void computeParamResponse(String paramName, double value,
      double[] rs, double[] cs, double[] derivatives)
  {
    // Each case pins the edited part and rebuilds the others so R2/R1 stays equal to gain and
    // R2·C1 stays at the cutoff product, e.g. halving C1 doubles R2 and R1; unknown names reset to
    // the nominal design.
    switch(paramName) {
      case "R1":
        r1Value = value;
        r2Value = gain*r1Value;
        c1Value = coefA/(2*Math.PI*(bandwidthFactor/coefC)*r2Value);
        break;
      case "R2":
        r2Value = value;
        r1Value = r2Value/gain;
        c1Value = coefA/(2*Math.PI*(bandwidthFactor/coefC)*value);
        break;
      case "C1":
        c1Value= value;
        r2Value = coefA/(2*Math.PI*(bandwidthFactor/coefC)*value);
        r1Value = r2Value/gain;
        break;

      default:
        computeValues(null, null, null);
        return;
    }

    // The edited part is shown as entered, and the derived ones pass through ESeries.roundNearest.
    c1Shown = "C1".equals(paramName) ?  c1Value : ESeries.roundNearest(c1Value, rs);
    r1Shown = "R1".equals(paramName) ?  r1Value : ESeries.roundNearest(r1Value, cs);
    r2Shown = "R2".equals(paramName) ?  r2Value : ESeries.roundNearest(r2Value, cs);
  }

  @Override
  public ArrayList getParameters()
  {
    ArrayList<Component2> arr = new ArrayList<>();
    arr.add(new Component2(this, 1, "C1", c1Value, c1Shown));
    arr.add(new Component2(this, 2, "R1", r1Value, r1Shown));
    arr.add(new Component2(this, 2, "R2", r2Value, r2Shown));

    double value = gbwProduct(gain, bandwidthFactor, q);
    arr.add(new Component2(this, 5, "U1", value, value));
    arr.add(new Component2(this, "Gain", describeSchematicGain()));
    arr.add(new Component2(this, "Freq", describeCutoff()));
    return arr;
  }

  @Override
  public Component2 findComponent(String key)
  {
    double value;
    switch(key) {
      case "C1":
        return new Component2(this, 1, key, c1Value, c1Shown);
      case "R1":
        return new Component2(this, 2, key, r1Value, r1Shown);
      case "R2":
        return new Component2(this, 2, key, r2Value, r2Shown);
      case "U1":
        value = gbwProduct(gain, bandwidthFactor, q);
        return new Component2(this, 5, key, value, value);
    }
    return null;
  }

  @Override
  public Component2[] getComponents()
  {
    // Only the two resistors are listed here; C1 appears in getParameters and findComponent.
    Component2[] arr = {
        new Component2(this, 2, "R1", r1Value, r1Shown),
        new Component2(this, 2, "R2", r2Value, r2Shown),
    };
    return arr;
  }

  @Override
  public double getGain()
  {
    return r2Shown/r1Shown;
  }

  @Override
  public ArrayList sampleResponse(double fMin, double fMax, int n)
  {
    // The sweep and step helpers receive gain -R2/R1 and the time constant R2·C1, both from the
    // shown parts.
    double wr = c1Shown*r2Shown;
    ArrayList<ResponsePoint> list = sweepLogFreqs(fMin, fMax, n, -getGain(), wr);
    if(stage==1) {
      // The first stage's input impedance is taken as 2·R1, counting an R1 in each leg of the
      // differential input.
      double r1 = 2*r1Shown;
      for(ResponsePoint p: list)
        p.inputImpedance = r1;
    }
    return list;
  }

  @Override
  public ArrayList stepResponse(double td)
  {
    double wr = c1Shown*r2Shown;
    return sweepExpRise(td,  -getGain(), wr);
  }

  @Override
  public ArrayList getInfoItems()
  {
    ArrayList<LabeledValue> items = super.getInfoItems();

    // Shows the stored bandwidthFactor, the design target, while getSummaryInfo reports the
    // frequency that the shown parts actually give.
    items.add(new LabeledValue(Messages.get("FltCutoffFreq"),
        ValueFormat.formatFrequency(bandwidthFactor)));
    return items;
  }

  @Override
  public ArrayList buildSchematic()
  {
    return SchematicElement.buildLowpassOnePoleFullyDiff();
  }

  @Override
  double getReferenceFreq()
  {
    // Cutoff from the shown parts, e.g. R2 = 10 kΩ and C1 = 10 nF give about 1592 Hz.
    return 1/(2*Math.PI*r2Shown*c1Shown);
  }

  @Override
  public void setParam(String name, double value)
  {
    // !(value > 0) also rejects NaN; unknown names are ignored, and the other parts are not
    // recomputed, so gain and cutoff follow from whatever values are now shown.
    if(!(value > 0)) return;

    switch(name) {
      case "C1":  c1Value = value;  c1Shown = value;  break;
      case "R1":  r1Value = value;  r1Shown = value;  break;
      case "R2":  r2Value = value;  r2Shown = value;  break;
    }
  }

  @Override
  public ArrayList getSummaryInfo()
  {
    ArrayList<LabeledValue> items = super.getSummaryInfo();

    items.add(new LabeledValue(Messages.get("FltCutoffFreq"),
        ValueFormat.formatFrequency(getReferenceFreq())));
    return items;
  }
}
