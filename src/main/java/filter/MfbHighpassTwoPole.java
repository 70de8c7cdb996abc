/*
 * Designs one inverting second-order multiple-feedback highpass stage. It picks C1, C2, C3, R1 and
 * R2 for the stage's gain and bandwidth and stores each part twice: as a nominal value from the
 * formulas and as an "effective" value rounded to a component series. computeValues either derives
 * ideal values and rounds them, or tries candidate C1/C2 pairs. For each pair, searchComponents
 * steps C3 through the series, rounds R1 and R2, and keeps the result with the lowest combined
 * frequency and Q error. The edit methods rebuild the other parts around one value the user sets.
 * Gain, Q, reference frequency and both response sweeps read only the effective fields.
 */
package filter;

import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;

/**
 * Multiple-feedback (MFB) 2nd-order highpass filter stage.
 */
final class MfbHighpassTwoPole extends FilterStage {
  private static final long serialVersionUID = -1267555078582361456L;

  /**
   * All ten fields start at -1, and the constructor's call to computeValues overwrites them, so a
   * built stage never reports these initial values.
   */
  private double c1Value     = -1;
  private double c2Value     = -1;
  private double c3Value     = -1;
  private double r1Value     = -1;
  private double r2Value     = -1;
  private double c1Effective = -1;
  private double c2Effective = -1;
  private double c3Effective = -1;
  private double r1Effective = -1;
  private double r2Effective = -1;

  /**
   * Constructs MFB highpass stage with specified gain and desired bandwidth.
   *
   * @param pole the pole
   * @param gain desired gain
   * @param bandwidth desired bandwidth
   */
  MfbHighpassTwoPole(int stage, Pole pole, double gain, double bandwidth) {
    super(Topology.HighpassTwoPoleMultipleFeedback, stage, pole);
    this.gain = gain;
    // bandwidthFactor times coefC gives back the requested bandwidth, which is how every method
    // rebuilds the angular frequency w.
    bandwidthFactor = bandwidth / coefC;
    // Null series select the ideal-value path, so a new stage has values before any series is
    // chosen.
    computeValues(null, null, null);
  }

  /**
   * Always true, which is why sampleResponse negates the gain and stepResponse negates its first
   * coefficient.
   */
  @Override
  public final boolean isInverting() {
    return true;
  }

  /**
   * Scales a value by gain, matching the rule that C1 is gain times C2.
   */
  @Override
  public final double gainPartner(double x) {
    return gain * x;
  }

  /**
   * Relative error of the ratio valP/valQ against gain: with gain 2, a ratio of 2.1 gives 0.05 and
   * a ratio of 1.9 gives -0.05.
   */
  @Override
  public final double gainError(double valP, double valQ) {
    return (valP / valQ - gain) / gain;
  }

  /**
   * Computes component values. Without both value series the ideal values
   * are computed and then rounded; otherwise candidate C1/C2 pairs are tried
   * and the one giving the smallest error is kept.
   */
  @Override
  public final void computeValues(double[] cSeries, double[] rSeries, double[] aux) {
    if (rSeries == null || cSeries == null) {
      // All five parts come out as (1/w_) divided by one of the quantities a_, k_, x_, y_, z_.
      final double f_ = bandwidthFactor*coefC;
      final double k_ = toleranceStep(f_);
      final double w_ = 2*Math.PI*f_;
      // a_ is chosen so that 4*coefB*k_*(1+gain) equals a_*coefA*coefA, which makes t_ zero in
      // exact arithmetic. The sign test below therefore only absorbs rounding, and either branch
      // leaves z_ close to coefA/(2*w_*k_).
      final double a_ = k_*4*coefB*(1+gain)/(coefA*coefA);
      final double t_ = coefA*a_*coefA*a_ - 4*coefB*a_*k_*(1+gain);
      final double z_ = (t_ >= 0 ? Math.abs (coefA*a_ - Math.sqrt (t_))
          : Math.sqrt (coefA*coefA*a_*a_ + Math.abs (t_))) / (w_*2*a_*k_);
      // Dividing by gain makes C1 equal to gain times C2, so getGain returns gain before rounding.
      final double y_ = z_/gain;
      final double x_ = coefB/(w_*w_*a_*k_*z_);
      final double iw_ = 1/w_;
      c1Value = iw_/y_;
      c2Value = iw_/z_;
      c3Value = iw_/x_;
      r1Value = iw_/a_;
      r2Value = iw_/k_;
      // Rounding comes last, so the nominal fields keep the unrounded formula results.
      c1Effective = ESeries.roundNearest (c1Value, cSeries);
      c2Effective = ESeries.roundNearest (c2Value, cSeries);
      c3Effective = ESeries.roundNearest (c3Value, cSeries);
      r1Effective = ESeries.roundNearest (r1Value, rSeries);
      r2Effective = ESeries.roundNearest (r2Value, rSeries);
    }
    else {
      final double w_ = 2*Math.PI*bandwidthFactor*coefC;
      final ArrayList pairs = findBestGainPairs(0.1*toleranceStep (bandwidthFactor), cSeries);
      double err = Double.MAX_VALUE;
      // If pairs is empty, the loop never runs and all ten fields end up as 0 from these locals.
      double r2e_ = 0, r1e_ = 0, c3e_ = 0, c2e_ = 0, c1e_ = 0, r2v_ = 0, r1v_ = 0, c3v_ = 0, c2v_ = 0, c1v_ = 0;

      // Each candidate is a nominal C1/C2 pair followed by its rounded pair
      int i = 0;
      final int size = pairs.size();
      while (i < size) {
        c2Value = ((Triplet) pairs.get (i)).second;
        c1Value = ((Triplet) pairs.get (i++)).first;
        // The rounded C1 and C2 must be in the fields before searchComponents runs, because it
        // reads c1Effective and c2Effective.
        c2Effective = ((Triplet) pairs.get (i)).second;
        c1Effective = ((Triplet) pairs.get (i++)).first;
        final double r1 = 1/(w_*c2Value);
        final double c3 = coefA/(w_*2*r1);
        final double r2 = (coefA/(w_*c3) - r1)/(1+gain);
        // The third value, c3 and r2 are passed to searchComponents' parameters c, r1 and r2, in
        // that order.
        final double ee = searchComponents (coefB/(w_*w_*c3*r1*r2), c3, r2, rSeries, cSeries);
        // Strict less-than keeps the first of equally good candidates. searchComponents has
        // already overwritten the C3, R1 and R2 fields, so all ten values are copied here.
        if (ee < err) {
          err = ee;
          c1v_ = c1Value;
          c2v_ = c2Value;
          c3v_ = c3Value;
          c1e_ = c1Effective;
          c2e_ = c2Effective;
          c3e_ = c3Effective;
          r1v_ = r1Value;
          r1e_ = r1Effective;
          r2v_ = r2Value;
          r2e_ = r2Effective;
        }
      }
      // After the loop the fields hold the last candidate, so the best copy is written back.
      c1Value = c1v_;
      c2Value = c2v_;
      c3Value = c3v_;
      c1Effective = c1e_;
      c2Effective = c2e_;
      c3Effective = c3e_;
      r1Value = r1v_;
      r1Effective = r1e_;
      r2Value = r2v_;
      r2Effective = r2e_;
    }
  }

  /**
   * Computes fine-tune parameters to minimize error for given Q target.
   */
  private final double searchComponents(double c, double r1, double r2, double[] rSeries, double[] cSeries) {
    final double w = 2*Math.PI*bandwidthFactor*coefC;
    final double a = r2*(1+c1Effective/c2Effective);
    final double b = 1/(w*c2Effective);
    final double r = a + b;
    // d is bandwidthFactor divided by rootFactor(q). It is compared below with wc/rootFactor(rt),
    // the same ratio for the rounded parts.
    final double d = bandwidthFactor/rootFactor(q);
    double err = Double.MAX_VALUE;
    double r1v_ = 0, r2v_ = 0, r1e_ = 0, r2e_ = 0, c3_ = 0;

    // Step C3 through the capacitor series from 0.8 to 20 times its initial value
    final double ci_ = 1/(w*r2);
    double cdec = ESeries.decadeFactor (ci_*0.8, cSeries);
    int ic = ESeries.binarySearch (cSeries, ci_*0.8/cdec);
    // A negative search result becomes -ic-2, the series entry below the start value. If even that
    // falls below the first entry, the walk starts at the last entry one decade lower.
    if (ic < 0 && (ic = -ic-2) < 0) {
      ic += cSeries.length;
      cdec *= 0.1;
    }
    final double cmax = ci_*20;
    double c3;
    // c3 is read before ic advances. The wrap to the next decade (ic back to 0, cdec times 10)
    // therefore only affects the following step.
    while ((c3 = cSeries[ic]*cdec) < cmax) {
      if (++ic >= cSeries.length) {
        cdec *= 10;
        ic = 0;
      }
      // When c3 equals ci_, k = 1 and m = (a + b)/r = 1, so r2n = 1/(w*r1) and r1n = 1/(w*c), the
      // passed-in values unchanged. Other C3 values move both resistors through k and m.
      final double k = ci_/c3;
      final double m = (k*a + b)/r;
      final double r2n = 1/(w*r1/m);
      final double r1n = 1/(w*c*m/k);
      final double r2r = ESeries.roundNearest (r2n, rSeries);
      final double r1r = ESeries.roundNearest (r1n, rSeries);
      // wc and rt are the cutoff and Q given by the rounded parts, using the same formulas as
      // getReferenceFreq and getQ.
      final double wc = 1/(2*Math.PI*Math.sqrt (r1r*r2r*c2Effective*c3));
      final double rt = Math.sqrt (r2r/r1r)/(c1Effective/Math.sqrt (c2Effective*c3)
          + Math.sqrt (c3/c2Effective) + Math.sqrt (c2Effective/c3));
      // Relative frequency mismatch and relative Q mismatch are added with equal weight.
      final double ee = Math.abs (wc/(d*rootFactor(rt)) - 1) + Math.abs (rt/q - 1);
      // Less-than-or-equal lets a later, larger C3 win a tie.
      if (ee <= err) {
        err = ee;
        r1v_ = r1n;
        r2v_ = r2n;
        r1e_ = r1r;
        r2e_ = r2r;
        c3_ = c3;
      }
    }
    r1Value = r1v_;
    r2Value = r2v_;
    r1Effective = r1e_;
    r2Effective = r2e_;
    // The chosen C3 is itself a series value, so its nominal and effective values are equal.
    c3Value = c3_;
    c3Effective = c3_;
    return err;
  }

  @Override
  public final void computeComponentResponse(Component2[] params, double[] cSeries, double[] rSeries, double[] aux) throws FilterException {
    // Only C1 and C2 are accepted, matching getComponents. Any other name throws FilterException
    // with that name, after earlier entries have already been stored.
    for (Component2 p : params)
      switch (p.name) {
        case "C1": c1Value = p.sensitivity;
          break;
        case "C2": c2Value = p.sensitivity;
          break;
        default: throw new FilterException (p.name);
      }

    c1Effective = c1Value;
    c2Effective = c2Value;
    final double w = 2*Math.PI*bandwidthFactor*coefC;
    // Only c2Value drives this chain; C1 enters only through c1Effective, which searchComponents
    // reads.
    double r1 = 1/(w*c2Value);
    double c3 = coefA/(w*2*r1);
    double r2 = (coefA/(w*c3) - r1)/(1+gain);
    double r3 = coefB/(w*w*c3*r1*r2);

    if (rSeries == null || cSeries == null) {
      final double iw = 1/w;
      c3Value = iw/r2;
      r1Value = iw/r3;
      r2Value = iw/c3;
      c3Effective = ESeries.roundNearest (c3Value, cSeries);
      r1Effective = ESeries.roundNearest (r1Value, rSeries);
      r2Effective = ESeries.roundNearest (r2Value, rSeries);
    }
    else
      searchComponents (r3, c3, r2, rSeries, cSeries);
  }

  @Override
  public final void computeParamResponse(String param, double value, double[] cSeries, double[] rSeries, double[] aux) throws FilterException {
    final double w = 2*Math.PI*bandwidthFactor*coefC;

    switch (param) {
      case "C1": {
        // Multiplying by gain makes c2Value equal to value/gain, so C1/C2 stays at gain: C1 = 10
        // nF with gain 2 gives C2 = 5 nF.
        final double r1 = 1/(w*value)*gain;
        final double c3 = coefA/(w*2*r1);
        final double r2 = (coefA/(w*c3) - r1)/(1+gain);
        final double r3 = coefB/(w*w*c3*r1*r2);
        final double iw = 1/w;
        c1Value = value;
        c2Value = iw/r1;
        c3Value = iw/r2;
        r1Value = iw/r3;
        r2Value = iw/c3;
        // With both series, the edited C1 stays exact, C2 is rounded and searchComponents picks
        // C3, R1 and R2. The return skips the rounding block at the end.
        if (rSeries != null && cSeries != null) {
          c1Effective = c1Value;
          c2Effective = ESeries.roundNearest (c2Value, cSeries);
          searchComponents (r3, c3, r2, rSeries, cSeries);
          return;
        }
        break;
      }
      case "C2": {
        final double r1 = 1/(w*value);
        // c1Value comes out as gain times value: C2 = 5 nF with gain 2 gives C1 = 10 nF.
        final double c1 = r1/gain;
        final double c3 = coefA/(w*2*r1);
        final double r2 = (coefA/(w*c3) - r1)/(1+gain);
        final double r3 = coefB/(w*w*c3*r1*r2);
        final double iw = 1/w;
        c1Value = iw/c1;
        c2Value = value;
        c3Value = iw/r2;
        r1Value = iw/r3;
        r2Value = iw/c3;
        if (rSeries != null && cSeries != null) {
          c1Effective = ESeries.roundNearest (c1Value, cSeries);
          c2Effective = c2Value;
          searchComponents (r3, c3, r2, rSeries, cSeries);
          return;
        }
        break;
      }
      case "C3": {
        // Edits to C3, R1 and R2 start from the current rounded C1 and C2. Here 1 + r1/c1 equals 1
        // + c1Effective/c2Effective, the actual rounded gain plus one, used in place of 1 + gain.
        final double c1 = 1/(w*c1Effective);
        final double r1 = 1/(w*c2Effective);
        final double c3 = coefA/(w*2*r1);
        final double r2 = (coefA/(w*c3) - r1)/(1 + r1/c1);
        final double r3 = coefB/(w*w*c3*r1*r2);
        final double k = 1/(w*value*r2);
        final double m = (k*r2*(1 + r1/c1) + r1)/(r2 + r1 + r2*r1/c1);
        final double c3n = c3/m;
        final double r3n = r3*m/k;
        final double iw = 1/w;
        // Only C3, R1 and R2 change; the C1 and C2 nominal values stay and are rounded again at
        // the end.
        c3Value = value;
        r1Value = iw/r3n;
        r2Value = iw/c3n;
        break;
      }
      case "R1": {
        final double c1 = 1/(w*c1Effective);
        final double r1 = 1/(w*c2Effective);
        final double c3 = coefA/(w*2*r1);
        final double r2 = (coefA/(w*c3) - r1)/(1 + r1/c1);
        final double k = 1/(w*value)/(coefB/(w*w*c3*r1*r2));
        final double m = k + r2*(k - 1)*(1/r1 + 1/c1);
        // A non-positive m would make C3 zero or negative and R2 negative or infinite, so the
        // value is rejected.
        if (m <= 0)
          throw new FilterException (Messages.get ("ExValTooBig"));
        final double c3n = c3*m/k;
        final double r2n = r2/m;
        final double iw = 1/w;
        c3Value = iw/r2n;
        r1Value = value;
        r2Value = iw/c3n;
        break;
      }
      case "R2": {
        final double c1 = 1/(w*c1Effective);
        final double r1 = 1/(w*c2Effective);
        final double c3 = coefA/(w*2*r1);
        final double r2 = (coefA/(w*c3) - r1)/(1 + r1/c1);
        final double r3 = coefB/(w*w*c3*r1*r2);
        final double k = c3*(w*value);
        final double m = (r1*k - r1)/((1 + r1/c1)*r2) + k;
        // A non-positive m would make R2 zero or negative, so the value is rejected.
        if (m <= 0)
          throw new FilterException (Messages.get ("ExValTooSmall"));
        final double r2n = r2*m;
        final double r3n = r3*k/m;
        final double iw = 1/w;
        c3Value = iw/r2n;
        r1Value = iw/r3n;
        r2Value = value;
        break;
      }
      default:
        // Any other name overwrites all parts with freshly computed ideal values.
        computeValues (null, null, null);
        return;
    }

    // The edited part keeps the exact value given; every other part is rounded to its series.
    c1Effective = "C1".equals (param) ? c1Value : ESeries.roundNearest (c1Value, cSeries);
    c2Effective = "C2".equals (param) ? c2Value : ESeries.roundNearest (c2Value, cSeries);
    c3Effective = "C3".equals (param) ? c3Value : ESeries.roundNearest (c3Value, cSeries);
    r1Effective = "R1".equals (param) ? r1Value : ESeries.roundNearest (r1Value, rSeries);
    r2Effective = "R2".equals (param) ? r2Value : ESeries.roundNearest (r2Value, rSeries);
  }

  @Override
  public final void setParam(String param, double value) {
    // Zero or negative values and unknown names are ignored. An accepted value sets both nominal
    // and effective and does not recompute any other part.
    if (value > 0)
      switch (param) {
        case "C1": c1Value = c1Effective = value;
            break;
        case "C2": c2Value = c2Effective = value;
            break;
        case "C3": c3Value = c3Effective = value;
            break;
        case "R1": r1Value = r1Effective = value;
            break;
        case "R2": r2Value = r2Effective = value;
      }
  }

  @Override
  public final ArrayList getParameters() {
    final ArrayList params = new ArrayList();
    params.add (new Component2 (this, 1, "C1", c1Value, c1Effective));
    params.add (new Component2 (this, 1, "C2", c2Value, c2Effective));
    params.add (new Component2 (this, 1, "C3", c3Value, c3Effective));
    params.add (new Component2 (this, 2, "R1", r1Value, r1Effective));
    params.add (new Component2 (this, 2, "R2", r2Value, r2Effective));
    // U1 carries the gain-bandwidth product as both its nominal and effective value.
    final double gbw = gbwProduct (gain, bandwidthFactor, q);
    params.add (new Component2 (this, 4, "U1", gbw, gbw));
    params.add (new Component2 (this, "Gain", describeSchematicGain()));
    params.add (new Component2 (this, "Freq", describeCutoff()));
    params.add (new Component2 (this, "Q", describeQ()));
    params.add (new Component2 (this, "Freq3", describeFreq3dBInv()));
    return params;
  }

  @Override
  public final Component2 findComponent(String name) {
    // Returns null for any name other than the five parts and U1, including the text entries that
    // getParameters adds.
    double gbw;
    switch (name) {
      case "C1": return new Component2 (this, 1, name, c1Value, c1Effective);
      case "C2": return new Component2 (this, 1, name, c2Value, c2Effective);
      case "C3": return new Component2 (this, 1, name, c3Value, c3Effective);
      case "R1": return new Component2 (this, 2, name, r1Value, r1Effective);
      case "R2": return new Component2 (this, 2, name, r2Value, r2Effective);
      case "U1": gbw = gbwProduct (gain, bandwidthFactor, q);
                 return new Component2 (this, 4, name, gbw, gbw);
      default: return null;
    }
  }

  @Override
  public final Component2[] getComponents() {
    return new Component2[] {
        new Component2 (this, 1, "C2", c2Value, c2Effective),
        new Component2 (this, 1, "C1", c1Value, c1Effective)
    };
  }

  @Override
  public final double getGain() {
    return c1Effective/c2Effective;
  }

  @Override
  public final double getQ() {
    return Math.sqrt (r2Effective/r1Effective)/
        (c1Effective/Math.sqrt (c2Effective*c3Effective) + Math.sqrt (c3Effective/c2Effective)
            + Math.sqrt (c2Effective/c3Effective));
  }

  @Override
  public final ArrayList sampleResponse(double kmin, double kmax, int N) {
    final double k1 = -getGain ();
    final double k2 = c1Effective + c2Effective + c3Effective;
    // kk and kb also appear as the w-squared and w terms of the input impedance numerator below.
    final double kk = r2Effective*r1Effective*c2Effective*c3Effective;
    final double kb = r1Effective*k2;
    final ArrayList points = sweepLogHighpassRlc(kmin, kmax, N, k1, kk, kb);
    // Only stage 1 replaces each point's inputImpedance value. Both paths return the same list.
    if (stage == 1) {
      final double k3 = -(r1Effective*(c2Effective + c3Effective));
      final double ka = r1Effective*r2Effective*c3Effective*c2Effective;
      final double kd = c1Effective;
      // ka is the same product as kk. The points are updated in place, so the list from
      // sweepLogHighpassRlc is returned with the new values.
      for (ResponsePoint p : (ArrayList<ResponsePoint>) points) {
        final double w = p.frequency*(2*Math.PI);
        final double ww = w*w;
        p.inputImpedance = (Complex.divide (
            new Complex (1 - kk*ww, kb*w),
            new Complex (k3*ww, w - ka*ww*w))).abs ()/kd;
      }
      return points;
    }

    return points;
  }

  @Override
  public final ArrayList stepResponse(double freq) {
    return sweepSecondOrderHighpass(freq, -(r1Effective*r2Effective*c1Effective*c3Effective),
        r2Effective*r1Effective*c2Effective*c3Effective, r1Effective*(c1Effective + c2Effective + c3Effective));
  }

  @Override
  public final ArrayList getInfoItems() {
    final ArrayList items = super.getInfoItems();
    items.add (new LabeledValue (Messages.get ("FltCutoffFreq"), ValueFormat.formatFrequency (bandwidthFactor)));
    return items;
  }

  @Override
  public final ArrayList buildSchematic() {
    return SchematicElement.buildHighpassTwoPoleMultipleFeedback();
  }

  @Override
  final double getReferenceFreq() {
    return 1/(2*Math.PI*Math.sqrt (r1Effective*r2Effective*c2Effective*c3Effective));
  }

  @Override
  public final ArrayList getSummaryInfo() {
    final ArrayList items = super.getSummaryInfo();
    final double frequency = getReferenceFreq();
    final double qq;
    items.add (new LabeledValue (Messages.get ("FltCutoffFreq"), ValueFormat.formatFrequency (frequency)));
    // The -3 dB entry is added only for positive Q. The beta, beta-scaled gain and peak-frequency
    // entries are added only when Q exceeds INV_SQRT2.
    if ((qq = getQ()) > 0) {
      items.add (new LabeledValue (Messages.get ("FltFreq3dB"), ValueFormat.formatFrequency (frequency / rootFactor (qq))));
      if (qq > INV_SQRT2) {
        final double beta = scaleForQ (qq);
        items.add (new LabeledValue (Messages.get ("FltBeta"), Messages.format ("FltBetaParam2", ValueFormat.formatGeneral (beta),
            ValueFormat.formatGeneral(ValueFormat.toDecibels (beta)))));
        final double radGain = getGain()*beta;
        items.add (new LabeledValue (Messages.get ("FltGainBeta"), Messages.format ("FltGainParam2", ValueFormat.formatGeneral (radGain),
            ValueFormat.formatGeneral (ValueFormat.toDecibels (radGain)))));
        items.add (new LabeledValue (Messages.get ("FltPeakFreq"), ValueFormat.formatFrequency (frequency/peakFrequencyRatio (qq))));
      }
    }
    return items;
  }

}
