/*
 * Sizes an inverting second-order lowpass stage where R2/R1 sets the gain and R3, C1 and C2 place
 * the poles so that omega*C1*(R2+R3) equals coefA and 2*omega²*R2*R3*C1*C2 equals coefB. Each part
 * has a nominal value and a paired value rounded to the given component tables, and gain, Q,
 * reference frequency and both responses are computed only from the rounded set. computeValues
 * either derives ideal values from a 1:10 split of R2 and R3 or tries candidate R1/R2 pairs and
 * lets optimizeComponents search R3 for each. computeComponentResponse and computeParamResponse
 * rebuild the dependent parts after the user edits one value.
 */
package filter;

import gui.Messages;
import java.util.ArrayList;
import circuit.schematic.SchematicElement;
import circuit.units.ESeries;
import circuit.units.ValueFormat;

final class TwoPoleLowpassLoopFilter extends FilterStage {
  private static final long serialVersionUID = -3764134902629196138L;
  /**
   * Every value starts at -1.0 and is overwritten by the computeValues call in the constructor;
   * each component field is paired with a rounded counterpart that the analysis methods read.
   */
  private double r1 = -1.0, r2 = -1.0, r3 = -1.0, c1 = -1.0, c2 = -1.0,
          r1Sensitivity = -1.0, r2Sensitivity = -1.0, r3Sensitivity = -1.0,
          c1Sensitivity = -1.0, c2Sensitivity = -1.0;

  /**
   * gain and bandwidthFactor must be assigned before computeValues, because it reads both; passing
   * null tables selects its ideal-value branch.
   */
  TwoPoleLowpassLoopFilter(int stage, Pole parent, double gain, double refFreq) {
    super(Topology.LowpassTwoPoleInTheLoopFullyDiff, stage, parent);
    this.gain = gain;
    bandwidthFactor = coefC * refFreq;
    computeValues(null, null, null);
  }

  @Override
  public final boolean isInverting() {
    return true;
  }

  @Override
  public final void computeValues(double[] caps, double[] resistors, double[] vars) {
    // The constructor stores bandwidthFactor as coefC * refFreq, so this division gives back the
    // frequency passed to the constructor.
    final double freq = bandwidthFactor / coefC;
    // Angular frequency used by every formula below, e.g. 1 kHz gives about 6283 rad/s.
    final double omega = freq * 2.0 * Math.PI;
    if (resistors == null || caps == null) {
      // C1 is chosen first from the frequency, and R3, R2 and C2 are all derived from it.
      c1 = toleranceStep(freq);
      // R3 is one tenth of the sum R2 + R3, so R2 = 9 * R3. For example, if coefA / (omega * c1)
      // is 10k, then R3 = 1k and R2 = 9k.
      r3 = coefA / (omega * c1) / 10.0;
      r2 = coefA / (omega * c1) - r3;
      // Dividing by gain makes R2/R1 equal the gain that getGain later reports.
      r1 = r2 / gain;
      // Chosen so that 2*omega²*R2*R3*C1*C2 equals coefB, the quadratic term of the target
      // denominator.
      c2 = 0.5 * coefB / (omega * omega * r2 * r3 * c1);

      c1Sensitivity = ESeries.roundNearest(c1, caps);
      c2Sensitivity = ESeries.roundNearest(c2, caps);
      r1Sensitivity = ESeries.roundNearest(r1, resistors);
      r2Sensitivity = ESeries.roundNearest(r2, resistors);
      r3Sensitivity = ESeries.roundNearest(r3, resistors);
    } else {
      final ArrayList<Triplet> pairs = findBestGainPairs(1e3, resistors);
      double error;
      // If pairs is empty, the loop never runs and every component ends up as 0.0.
      double bestError = Double.MAX_VALUE, bestC1 = 0.0, bestC2 = 0.0, bestR1 = 0.0, bestR2 = 0.0, bestR3 = 0.0, bestC1sens = 0.0, bestC2sens = 0.0, bestR1sens = 0.0, bestR2sens = 0.0, bestR3sens = 0.0;

      // each candidate takes two entries: nominal R1/R2, then the series values
      for (int i = 0, s = pairs.size(); i < s; ) {
        // pairs must hold an even number of entries, or the second get runs past the end.
        r1 = pairs.get(i).second;
        r2 = pairs.get(i++).first;
        r1Sensitivity = pairs.get(i).second;
        r2Sensitivity = pairs.get(i++).first;

        // optimizeComponents overwrites c1, c2, r3 and their rounded fields, so the winning
        // candidate must be copied out before the next iteration replaces it.
        if ((error = optimizeComponents(omega, resistors, caps)) < bestError) {
          bestC1 = c1;
          bestC2 = c2;
          bestR1 = r1;
          bestR2 = r2;
          bestR3 = r3;
          bestError = error;
          bestC1sens = c1Sensitivity;
          bestC2sens = c2Sensitivity;
          bestR1sens = r1Sensitivity;
          bestR2sens = r2Sensitivity;
          bestR3sens = r3Sensitivity;
        }
      }
      // Restores the best candidate, since the fields still hold whatever the last candidate left
      // behind.
      c1 = bestC1;
      c2 = bestC2;
      r1 = bestR1;
      r2 = bestR2;
      r3 = bestR3;

      c1Sensitivity = bestC1sens;
      c2Sensitivity = bestC2sens;
      r1Sensitivity = bestR1sens;
      r2Sensitivity = bestR2sens;
      r3Sensitivity = bestR3sens;
    }
  }

  /**
   * Only R1 and R2 are listed here, the same two names that computeComponentResponse accepts.
   */
  @Override
  public final Component2[] getComponents() {
    return new Component2[]{new Component2(this, 2, "R1", r1, r1Sensitivity),
        new Component2(this, 2, "R2", r2, r2Sensitivity)};
  }

  /**
   * Keeps the rounded R2 fixed and tries table values for R3. For each, it derives ideal C1 and
   * C2, rounds them, recomputes the real f0 and Q, and keeps the R3 with the smallest combined
   * relative error, which it returns.
   */
  private final double optimizeComponents(final double omega, final double[] resistors, final double[] caps) {
    // The target is scaled by rootFactor of the wanted Q so that it can be compared with each
    // candidate's f0 scaled by rootFactor of its own Q.
    final double bwcorr = bandwidthFactor * rootFactor(q);
    // The search starts at one tenth of the series R2 value, the same 1:10 split used in
    // computeValues.
    r3 = r2Sensitivity / 10.0;

    double decade, error;
    double bestError = Double.MAX_VALUE, bestC1 = 0.0, bestC2 = 0.0, bestC1sens = 0.0, bestC2sens = 0.0, bestR3 = r3;
    // The start value is divided by its decade factor so the search runs inside the single-decade
    // resistor table.
    int idx = ESeries.binarySearch(resistors, r3 / (decade = ESeries.decadeFactor(r3, resistors)));

    // A negative result is turned into its insertion point, the next larger table entry. Past the
    // end, it wraps to entry 0 of the next decade; with 12 entries, insertion point 12 becomes
    // index 0 with decade times 10.
    if (idx < 0 && (idx = -idx - 1) >= resistors.length) {
      idx -= resistors.length;
      decade *= 10.0;
    }

    final double r3Min = r3 * 0.05;

    // walk down the resistor series from R2/10 until R3 drops below 5 % of that start value
    while ((r3 = decade * resistors[idx]) >= r3Min) {
      if (--idx < 0) {
        idx = resistors.length - 1;
        decade /= 10.0;
      }
      // Keeps omega*C1*(R2+R3) equal to coefA for the current R3.
      c1 = coefA / (omega * (r3 + r2Sensitivity));
      c2 = coefB / (omega * omega * r2Sensitivity * r3 * c1) / 2.0;

      final double c1sens = ESeries.roundNearest(c1, caps),
              c2sens = ESeries.roundNearest(c2, caps);
      // f0 and Q are evaluated with the rounded capacitors, so the error reflects the parts that
      // would actually be fitted.
      final double f0 = 1.0 / (2.0 * Math.PI * Math.sqrt(r2Sensitivity * r3 * c1sens * 2.0 * c2sens));
      final double q = Math.sqrt(r2Sensitivity * r3 * 2.0 * c2sens * c1sens) / (c1sens * (r2Sensitivity + r3));

      // The frequency term and the Q term are equally weighted relative errors; the local q
      // shadows the field this.q, which is the target.
      if ((error = Math.abs(f0 * rootFactor(q) / bwcorr - 1.0) + Math.abs(q / this.q - 1.0)) < bestError) {
        bestC1 = c1;
        bestC2 = c2;
        bestR3 = r3;
        bestError = error;
        bestC1sens = c1sens;
        bestC2sens = c2sens;
      }
    }
    c1 = bestC1;
    c2 = bestC2;
    r3 = bestR3;

    c1Sensitivity = bestC1sens;
    c2Sensitivity = bestC2sens;
    // R3 already comes from the table, so its value serves directly as the rounded value.
    r3Sensitivity = bestR3;

    return bestError;
  }

  /**
   * The edited R1 and R2 are taken as both nominal and rounded values, then R3, C1 and C2 are
   * rebuilt around them; any other name throws.
   */
  @Override
  public final void computeComponentResponse(Component2[] components, double[] caps, double[] resistors, double[] vars) throws FilterException {
    for (Component2 comp : components) {
      switch (comp.name) {
        case "R1" -> r1 = comp.sensitivity;

        case "R2" -> r2 = comp.sensitivity;

        default -> throw new FilterException(comp.name);
      }
    }
    r1Sensitivity = r1;
    r2Sensitivity = r2;

    // Equals 2*pi times the frequency passed to the constructor, since bandwidthFactor is coefC
    // times that frequency.
    final double omega = bandwidthFactor * 2.0 * Math.PI / coefC;
    if (resistors != null && caps != null) {
      optimizeComponents(omega, resistors, caps);
    } else {
      r3 = r2 / 10.0;
      c1 = coefA / omega / (r3 + r2);
      c2 = 0.5 * coefB / (omega * omega * r2 * r3 * c1);

      c1Sensitivity = ESeries.roundNearest(c1, caps);
      c2Sensitivity = ESeries.roundNearest(c2, caps);
      r3Sensitivity = ESeries.roundNearest(r3, resistors);
    }
  }

  @Override
  public final double gainPartner(double inputValue) {
    // Returns the partner value for a given R1, e.g. R1 = 10k with gain 4 gives R2 = 40k.
    return gain * inputValue;
  }

  @Override
  public final double gainError(final double actual, final double target) {
    // Relative gain error of a resistor pair: with gain 10, actual 120k and target 10k give (12 -
    // 10) / 10 = 0.2.
    return (actual / target - gain) / gain;
  }

  @Override
  public final void computeParamResponse(String paramName, double value, double[] caps, double[] resistors, double[] vars) throws FilterException {
    final double omega = bandwidthFactor * 2.0 * Math.PI / coefC;
    switch (paramName) {
      case "C1" -> {
        // C1 is only accepted if coefA / (omega * C1) is greater than R2, which keeps the
        // derived R3 positive.
        if (coefA / (omega * value) <= r2Sensitivity) {
          throw new FilterException(Messages.get("ExValTooBig"));
        }
        c1 = value;
        r3 = coefA / (omega * c1) - r2Sensitivity;
        c2 = 0.5 * coefB / (omega * omega * r2Sensitivity * r3 * c1);
      }
      case "C2" -> {
        // This term is 2*omega*coefA*R2*C2/coefB - 1, the denominator of the R3 formula below,
        // which comes from solving both pole equations for R3.
        if ((omega * coefA * r2Sensitivity * value * 2.0 / coefB - 1.0) < 0.0) {
          throw new FilterException(Messages.get("ExValTooSmall"));
        }
        c2 = value;
        // Solving for R3, e.g. a denominator of 4 gives R3 = R2/4.
        r3 = r2Sensitivity / (omega * coefA * r2Sensitivity * c2 * 2.0 / coefB - 1.0);
        c1 = coefA / omega / (r3 + r2Sensitivity);
      }
      case "R1" -> {
        r1 = value;
        // Editing R1 resets R2 from the gain and R3 to the 1:10 split before the capacitors are
        // derived.
        r2 = r1 * gain;
        r3 = r2 / 10.0;
        c1 = coefA / omega / (r3 + r2);
        c2 = 0.5 * coefB / (omega * omega * r2 * r3 * c1);

        if (resistors == null || caps == null) {
          break;
        }
        r1Sensitivity = r1;
        r2Sensitivity = ESeries.roundNearest(r2, resistors);
        // With tables present, the rounded R3, C1 and C2 come from the search, and the early
        // return skips the rounding at the end.
        optimizeComponents(omega, resistors, caps);
        return;
      }
      case "R2" -> {
        r2 = value;
        r1 = r2 / gain;
        r3 = r2 / 10.0;
        c1 = coefA / omega / (r3 + r2);
        c2 = 0.5 * coefB / (omega * omega * r2 * r3 * c1);

        if (resistors == null || caps == null) {
          break;
        }
        r1Sensitivity = ESeries.roundNearest(r1, resistors);
        r2Sensitivity = r2;
        optimizeComponents(omega, resistors, caps);
        return;
      }
      case "R3" -> {
        r3 = value;
        // The rounded R2 stays fixed, and only the capacitors follow the new R3.
        c1 = coefA / (omega * (r3 + r2Sensitivity));
        c2 = 0.5 * coefB / (omega * omega * r2Sensitivity * r3 * c1);
      }
      default -> {
        computeValues(null, null, null);
        return;
      }
    }
    // The edited parameter keeps its exact value as the rounded value, and the others are rounded
    // to the tables.
    c1Sensitivity = "C1".equals(paramName) ? c1 : ESeries.roundNearest(c1, caps);
    c2Sensitivity = "C2".equals(paramName) ? c2 : ESeries.roundNearest(c2, caps);
    r1Sensitivity = "R1".equals(paramName) ? r1 : ESeries.roundNearest(r1, resistors);
    r2Sensitivity = "R2".equals(paramName) ? r2 : ESeries.roundNearest(r2, resistors);
    r3Sensitivity = "R3".equals(paramName) ? r3 : ESeries.roundNearest(r3, resistors);
  }

  @Override
  public final ArrayList<Component2> getParameters() {
    final ArrayList<Component2> params = new ArrayList<>();
    params.add(new Component2(this, 1, "C1", c1, c1Sensitivity));
    params.add(new Component2(this, 1, "C2", c2, c2Sensitivity));
    params.add(new Component2(this, 2, "R1", r1, r1Sensitivity));
    params.add(new Component2(this, 2, "R2", r2, r2Sensitivity));
    params.add(new Component2(this, 2, "R3", r3, r3Sensitivity));
    // The amplifier entry reports the gain-bandwidth product needed for this gain, bandwidth and
    // Q.
    final double gbw = gbwProduct(gain, bandwidthFactor, q);
    params.add(new Component2(this, 5, "U1", gbw, gbw));
    params.add(new Component2(this, "Gain", describeSchematicGain()));
    params.add(new Component2(this, "Freq", describeCutoff()));
    params.add(new Component2(this, "Q", describeQ()));
    params.add(new Component2(this, "Freq3", describeFreq3dB()));
    return params;
  }

  @Override
  public final Component2 findComponent(String comp) {
    switch (comp) {
      case "C1" -> {
        return new Component2(this, 1, comp, c1, c1Sensitivity );
      }
      case "C2" -> {
        return new Component2(this, 1, comp, c2, c2Sensitivity);
      }
      case "R1" -> {
        return new Component2(this, 2, comp, r1, r1Sensitivity);
      }
      case "R2" -> {
        return new Component2(this, 2, comp, r2, r2Sensitivity);
      }
      case "R3" -> {
        return new Component2(this, 2, comp, r3, r3Sensitivity);
      }
      case "U1" -> {
        final double gbw = gbwProduct(gain, bandwidthFactor, q);
        return new Component2(this, 5, comp, gbw, gbw);
      }
    }
    // Unknown names give null rather than an exception.
    return null;
  }

  @Override
  public final double getGain() {
    // Positive ratio of the rounded resistors; sampleResponse and stepResponse negate it because
    // the stage inverts.
    return r2Sensitivity / r1Sensitivity;
  }

  @Override
  public final double getQ() {
    // Same Q expression as in optimizeComponents, sqrt(b)/a for the denominator 1 + s*a + s²*b.
    return Math.sqrt(r2Sensitivity * r3Sensitivity * 2.0 * c2Sensitivity * c1Sensitivity) / (c1Sensitivity * (r2Sensitivity + r3Sensitivity));
  }

  @Override
  public final ArrayList<ResponsePoint> sampleResponse(double minFreq, double maxFreq, int steps) {
    final double G = -getGain();
    // a and b are the first- and second-order denominator coefficients; note that sweepLogRlc
    // receives b before a.
    final double a = c1Sensitivity * (r2Sensitivity + r3Sensitivity),
            b = r2Sensitivity * r3Sensitivity * c1Sensitivity * 2.0 * c2Sensitivity;

    final ArrayList<ResponsePoint> samples = sweepLogRlc(minFreq, maxFreq, steps, G, b, a);
    if (stage == 1) {
      // Only the first stage sets an input impedance, twice the rounded R1, on every sample.
      double del = 2.0 * r1Sensitivity;
      for (ResponsePoint fs : samples) {
        fs.inputImpedance = del;
      }
    }
    return samples;
  }

  @Override
  public final ArrayList<ResponsePoint> stepResponse(double freq) {
    final double a = c1Sensitivity * (r2Sensitivity + r3Sensitivity),
            b = r2Sensitivity * r3Sensitivity * c1Sensitivity * 2.0 * c2Sensitivity;
    final double G = -getGain();
    return sweepSecondOrder(freq, G, b, a);
  }

  @Override
  public final ArrayList<LabeledValue> getInfoItems() {
    final ArrayList<LabeledValue> items = super.getInfoItems();
    items.add(new LabeledValue(Messages.get("FltCutoffFreq"), ValueFormat.formatFrequency(bandwidthFactor)));
    return items;
  }

  @Override
  public final ArrayList buildSchematic() {
    return SchematicElement.buildLowpassTwoPoleInTheLoopFullyDiff();
  }

  @Override
  final double getReferenceFreq() {
    // Natural frequency 1/(2*pi*sqrt(b)) from the rounded parts.
    return 1.0 / (2.0 * Math.PI * Math.sqrt(r2Sensitivity * r3Sensitivity * c1Sensitivity * 2.0 * c2Sensitivity));
  }

  @Override
  public final void setParam(String paramName, double value) {
    // Written this way, the check also rejects NaN, not only zero and negative values.
    if (!(value > 0.0)) {
      return;
    }
    // Sets both the nominal and the rounded value without recomputing the other parts; unknown
    // names are ignored.
    switch (paramName) {
      case "C1" -> {
        c1 = value;
        c1Sensitivity = value;
      }
      case "C2" -> {
        c2 = value;
        c2Sensitivity = value;
      }
      case "R1" -> {
        r1 = value;
        r1Sensitivity = value;
      }
      case "R2" -> {
        r2 = value;
        r2Sensitivity = value;
      }
      case "R3" -> {
        r3 = value;
        r3Sensitivity = value;
      }
    }
  }

  @Override
  public final ArrayList<LabeledValue> getSummaryInfo() {
    final ArrayList<LabeledValue> items = super.getSummaryInfo();
    final double refFreq = getReferenceFreq();
    items.add(new LabeledValue(Messages.get("FltCutoffFreq"), ValueFormat.formatFrequency(refFreq)));
    final double q = getQ();
    // The -3 dB frequency is added only for positive Q, overshoot only above Q 0.5, and peaking
    // data only above INV_SQRT2.
    if (q > 0.0) {
      items.add(new LabeledValue(Messages.get("FltFreq3dB"), ValueFormat.formatFrequency(refFreq * rootFactor(q))));
      if (q > 0.5) {
        if (q > INV_SQRT2) {
          final double m = scaleForQ(q);
          items.add(new LabeledValue(Messages.get("FltBeta"), Messages.format("FltBetaParam2", ValueFormat.formatGeneral(m),
                  ValueFormat.formatGeneral(ValueFormat.toDecibels(m)))));
          items.add(new LabeledValue(Messages.get("FltGainBeta"), Messages.format("FltGainParam2", ValueFormat.formatGeneral(getGain() * m),
                  ValueFormat.formatGeneral(ValueFormat.toDecibels(getGain() * m)))));
          items.add(new LabeledValue(Messages.get("FltPeakFreq"), ValueFormat.formatFrequency(refFreq * peakFrequencyRatio(q))));
        }
        items.add(new LabeledValue(Messages.get("FltOvershoot"), ValueFormat.formatPercent(overshootPercent(q))));
      }
    }

    return items;
  }

}
