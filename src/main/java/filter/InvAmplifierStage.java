/*
 * Models an inverting amplifier stage made of R1 and R2, with no frequency shaping, whose gain is
 * the ratio R2/R1. The constructor stores the target gain and the op-amp gain-bandwidth, then
 * computeValues fills in nominal resistors. Later calls to computeValues, computeParamResponse or
 * computeComponentResponse replace those values. Each resistor is kept twice, as an exact value
 * and as a shown value, and getGain, sampleResponse and the parameter lists all read the shown
 * pair.
 */
package filter;

import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import java.util.ArrayList;

final class InvAmplifierStage extends FilterStage{
  private static final long serialVersionUID = 2663473421851591689L;
  /**
   * Exact resistor values; each assignment keeps R2 equal to gain times R1 unless both come from a
   * component list.
   */
  private double r1Value, r2Value;
  /**
   * Values that are displayed and used for the response, possibly rounded to a preferred series.
   */
  private double r1Shown, r2Shown;

  InvAmplifierStage(double gain, double gbw){
    super(Topology.InvAmplifier, 1);
    this.gain = gain;
    bandwidthFactor = gbw;
    computeValues(null, null, null);
  }

  @Override
  public boolean isInverting(){
    return true;
  }

  @Override
  double getReferenceFreq(){
    return bandwidthFactor;
  }

  @Override
  public double gainPartner(double f){
    return gain*f;
  }

  @Override
  public double gainError(double value, double expected){
    // Relative gain error: with gain 2, value 4.2 and expected 2 it gives (2.1 - 2)/2 = 0.05.
    return (value/expected - gain)/gain;
  }

  @Override
  public void computeValues(double[] zes, double[] fes, double[] derivatives)
  {
    // Without a series, R1 is fixed at 10 kΩ and R2 follows, e.g. gain 4.7 gives R2 = 47 kΩ, both
    // shown unrounded.
    if(fes == null) {
      this.r1Value =  10000;
      r2Value = gain*r1Value;
      r1Shown = r1Value;
      r2Shown = r2Value;
      return;
    }

    // Entry 0 holds the exact pair and entry 1 its series-rounded match; first maps to R2 and
    // second to R1.
    ArrayList<Triplet> list = findBestGainPairs(10000, fes);
    r1Value = list.get(0).second;  r2Value = list.get(0).first;
    r1Shown = list.get(1).second;  r2Shown = list.get(1).first;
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

    r1Shown = r1Value;
    r2Shown = r2Value;
  }

  @Override
  public void computeParamResponse(String paramName, double value,
      double[] rs, double[] cs, double[] der)
  {
    // Fixing one resistor derives the other from the gain, e.g. R2 = 22 kΩ with gain 2 gives R1 =
    // 11 kΩ; any other name resets to the 10 kΩ nominal design.
    switch(paramName) {
      case "R1":
        r1Value = value;
        r2Value = gain*r1Value;
        break;
      case "R2":
        r2Value = value;
        r1Value = r2Value/gain;
        break;

      default:
        computeValues(null, null, null);
        return;
    }

    // The edited resistor is shown as entered, and the derived one is rounded with
    // ESeries.roundNearest.
    r1Shown = "R1".equals(paramName) ?  r1Value : ESeries.roundNearest(r1Value, cs);
    r2Shown = "R2".equals(paramName) ?  r2Value : ESeries.roundNearest(r2Value, cs);
  }

  @Override
  public ArrayList getParameters()
  {
    ArrayList<Component2> arr = new ArrayList<>();
    arr.add(new Component2(this, 2, "R1", r1Value, r1Shown));
    arr.add(new Component2(this, 2, "R2", r2Value, r2Shown));

    // The U1 entry carries gbwProduct of gain and bandwidthFactor, with 1 as the third argument
    // where pole stages pass their quality.
    double value = gbwProduct(gain, bandwidthFactor, 1);
    arr.add(new Component2(this, 4, "U1", value, value));
    arr.add(new Component2(this, "Gain", describeSchematicGain()));
    return arr;
  }

  @Override
  public Component2 findComponent(String key)
  {
    double value;
    switch(key) {
      case "R1":
        return new Component2(this, 2, key, r1Value, r1Shown);
      case "R2":
        return new Component2(this, 2, key, r2Value, r2Shown);
      case "U1":
        value = gbwProduct(gain, bandwidthFactor, 1);
        return new Component2(this, 4, key, value, value);
    }
    return null;
  }

  @Override
  public Component2[] getComponents()
  {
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
    ArrayList<ResponsePoint> list = new ArrayList<>();
    // The response is flat: every point gets the same real value -R2/R1, negative because the
    // stage inverts.
    Complex r = new Complex(-getGain(), 0);

    boolean log = false;
    double LN2 = Math.log(2);
    // A negative count selects a logarithmic sweep: the bounds become base-2 logarithms, are
    // spaced evenly, then are mapped back by e^(x·ln2) = 2^x, so fMin 1, fMax 1024 and n -11 give
    // 1, 2, 4 … 1024.
    if(n < 0) {
      log = true;
      n = -n;
      // logarithmic scale
      fMin = Math.log(fMin)/LN2;
      fMax = Math.log(fMax)/LN2;
    }
    double dx = (fMax - fMin)/(n - 1);

    for(int i=0; i<n; i++) {
      double f = fMin + i*dx;
      if(log)
        f = Math.pow(Math.E, f*LN2);

      list.add(new ResponsePoint(f, r, 0));
    }

    // Only the first stage sets an input impedance, which for an inverting amplifier is R1.
    if(stage==1) {
      double r1 = r1Shown;
      for(ResponsePoint p: list)
        p.inputImpedance = r1;
    }

    return list;
  }

  @Override
  public ArrayList stepResponse(double td)
  {
    ArrayList<Pair> list = new ArrayList<>();
    final int N = 1000;
    double dt = td/N;

    // Ideal step with no settling: a constant -1.0 at time steps of td/1000.
    for(double t=0; t<td; t+=dt)
      list.add(new Pair(t, -1.0));

    return list;
  }

  @Override
  public ArrayList buildSchematic(){
    return SchematicElement.buildInvertingAmplifier();
  }

}
