/*
 * Designs and analyses an inverting two-pole multiple-feedback lowpass stage from the pole
 * coefficients coefA, coefB and coefC, a gain and a bandwidth. computeValues,
 * computeComponentResponse and computeParamResponse derive exact R1, R2, R3, C1 and C2. When both
 * series arrays are given they hand off to findBestCandidate, which writes the exact and rounded
 * C1, C2 and R3 into the fields. findBestCandidate reads r1Norm and r2Norm, so those must be set
 * before it is called. Q, reference frequency, gain and both response sweeps read only the rounded
 * (Norm) fields, so they reflect what would actually be built.
 */
package filter;

import circuit.schematic.SchematicElement;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import circuit.units.Complex;
import gui.Messages;
import java.util.ArrayList;

/**
 * Each component has an exact field and a Norm field; the Norm field holds the value rounded to a
 * standard series, or the exact value for a component the user set directly.
 */
final class MfbLowpassFilter extends FilterStage {
   private static final long serialVersionUID = 6803006777852030854L;

   /** The resistor R1 */
   private double r1 = -1.0;

   /** The resistor R2 */
   private double r2 = -1.0;

   /** The resistor R3 */
   private double r3 = -1.0;

   /** The capacitor C1 */
   private double c1 = -1.0;

   /** The capacitor C2 */
   private double c2 = -1.0;

   /** Normalized resistor R1. */
   private double r1Norm = -1.0;

   /** Normalized resistor R2. */
   private double r2Norm = -1.0;

   /** Normalized resistor R3. */
   private double r3Norm = -1.0;

   /** Normalized capacitor C1. */
   private double c1Norm = -1.0;

   /** Normalized capacitor C2. */
   private double c2Norm = -1.0;

   /**
    * Constructs the MfbLowpassFilter object.
    *
    * @param index the stage index
    * @param pole the target analog prototype
    * @param gain the gain
    * @param bw the bandwidth factor
    */
   MfbLowpassFilter(int index, Pole pole, double gain, double bw) {
      super(Topology.LowpassTwoPoleMultipleFeedbackFullyDiff, index, pole);
      this.gain = gain;
      // Stores coefC times bw; computeValues divides coefC back out, so its fc equals bw (bw =
      // 1000 gives omega of about 6283.2). gain and bandwidthFactor must be set before
      // computeValues runs, since it reads both.
      this.bandwidthFactor = coefC * bw;
      this.computeValues(null, null, null);
   }

   @Override
   public boolean isInverting() {
      // Because the stage inverts, sampleResponse and stepResponse pass the negated getGain()
      // value to the sweeps.
      return true;
   }

   @Override
   public double gainPartner(double f) {
      return this.gain * f;
   }

   @Override
   public double gainError(double phase, double bw) {
      // Relative deviation of phase/bw from the nominal gain; for example, gain 2 and phase/bw of
      // 2.2 give (2.2 - 2) / 2 = 0.1.
      return ((phase / bw) - this.gain) / this.gain;
   }

   @Override
   public void computeValues(double[] capSeries, double[] resSeries,
      double[] indSeries) {
      // d and c are the pole's coefA and coefB; omega is the angular cutoff in rad/s.
      double fc = this.bandwidthFactor / this.coefC;
      double omega = fc * 2.0 * Math.PI;
      double d = coefA;
      double c = coefB;
      if (resSeries != null && capSeries != null) {
         double g = this.gain;
         // try each resistor pair and keep the combination with the smallest
         // error:
         ArrayList<Triplet> rowList = this.findBestGainPairs(1.0e+3, resSeries);
         double smallestErr = Double.MAX_VALUE;
         double smallestC1 = 0.0;
         double smallestC2 = 0.0;
         double smallestC1Norm = 0.0;
         double smallestC2Norm = 0.0;
         double smallestR1 = 0.0;
         double smallestR2 = 0.0;
         double smallestR3 = 0.0;
         double smallestR1Norm = 0.0;
         double smallestR2Norm = 0.0;
         double smallestR3Norm = 0.0;
         final int size = rowList.size();
         // Each pass consumes two consecutive entries: the first gives the exact R1 (second) and
         // R2 (first), the next gives their rounded counterparts. i is advanced inside the body,
         // so the list is read in pairs.
         for (int i = 0; i < size;) {
            this.r1 = rowList.get(i).second;
            this.r2 = rowList.get(i++).first;
            this.r1Norm = rowList.get(i).second;
            this.r2Norm = rowList.get(i++).first;
            // calculate C2:
            double c2 = d / (2.0 * omega * this.r2);
            // calculate R3:
            double r3 = ((d / (omega * c2)) - this.r2) / (1.0 + g);
            // calculate C1:
            double c1 = c / (omega * omega * c2 * this.r2 * r3) / 2.0;
            // find the best fit
            final double errNominal = this.findBestCandidate(c1, c2, r3,
               resSeries, capSeries);
            // findBestCandidate overwrites the component fields on every pass, so the best result
            // must be copied out here before the next pass replaces it.
            if (errNominal < smallestErr) {
               smallestErr = errNominal;
               smallestC1 = this.c1;
               smallestC2 = this.c2;
               smallestC1Norm = this.c1Norm;
               smallestC2Norm = this.c2Norm;
               smallestR1 = this.r1;
               smallestR2 = this.r2;
               smallestR3 = this.r3;
               smallestR1Norm = this.r1Norm;
               smallestR2Norm = this.r2Norm;
               smallestR3Norm = this.r3Norm;
            }
         } // for i
         // Restores the best combination; if rowList is empty, every component is left at 0.0.
         this.c1 = smallestC1;
         this.c2 = smallestC2;
         this.c1Norm = smallestC1Norm;
         this.c2Norm = smallestC2Norm;
         this.r1 = smallestR1;
         this.r1Norm = smallestR1Norm;
         this.r2 = smallestR2;
         this.r2Norm = smallestR2Norm;
         this.r3 = smallestR3;
         this.r3Norm = smallestR3Norm;
      } else {
         // C2 comes from toleranceStep(fc), and C1 is tied to it as 2·C2·c·(1+gain)/d².
         this.c2 = this.toleranceStep(fc);
         this.c1 = 2.0 * this.c2 * c * (1.0 + this.gain) / (d * d);
         double radicant = 4.0 * d * this.c1 * d * this.c1
            - 8.0 * c * this.c1 * this.c2 * (1.0 + this.gain);
         double divisor = omega * 4.0 * this.c1 * this.c2;
         // With C1 chosen this way, 8·c·C1·C2·(1+gain) equals 4·d²·C1², so the radicant is zero
         // apart from rounding and R2 works out to d/(2·omega·C2). The else branch absorbs a
         // slightly negative floating-point result by adding its magnitude.
         if (radicant >= 0.0) {
            this.r2 = Math.abs(2.0 * d * this.c1 - Math.sqrt(radicant))
               / divisor;
         } else {
            this.r2 = Math.sqrt(4.0 * d * d * this.c1 * this.c1
               + Math.abs(radicant)) / divisor;
         }
         // R2/R1 equals the gain, which is what getGain reports from the rounded values.
         this.r1 = this.r2 / this.gain;
         // Chosen so that 2·R2·R3·C1·C2 = c/omega², which is the product getReferenceFreq takes
         // the root of.
         this.r3 = c / (2.0 * (omega * omega) * this.c1 * this.c2 * this.r2);
         this.c1Norm = ESeries.roundNearest(this.c1, capSeries);
         this.c2Norm = ESeries.roundNearest(this.c2, capSeries);
         this.r1Norm = ESeries.roundNearest(this.r1, resSeries);
         this.r2Norm = ESeries.roundNearest(this.r2, resSeries);
         this.r3Norm = ESeries.roundNearest(this.r3, resSeries);
      }
   }

   /**
    * Steps down the resistor series from 1.2 times the nominal R3 to 5% of it
    * and keeps the R3 whose rounded capacitors best match the target cutoff
    * frequency and Q. Sets C1, C2 and R3 to the best match.
    *
    * @param c1 the nominal capacitor C1
    * @param c2 the nominal capacitor C2
    * @param r3 the nominal resistor R3
    * @param resSeries the current standard resistor series
    * @param capSeries the current standard ranged capacitor series
    * @return the smallest error found
    */
   private final double findBestCandidate(double c1, double c2, double r3,
      double[] resSeries, double[] capSeries) {
      // With r3Try equal to r3, ratio is 1 and scale is (b + R2)/e = 1, so the nominal C1 and C2
      // come back unchanged. scale adjusts both capacitors as R3 moves away from nominal.
      double b = r3 * (1.0 + (this.r2Norm / this.r1Norm));
      // e equals the denominator of the Q expression below, written as b + R2 with b = R3·(1 +
      // R2/R1).
      double e = b + this.r2Norm;
      double targetQ = q;
      double targetBW = this.bandwidthFactor * rootFactor(targetQ);
      double smallestErr = Double.MAX_VALUE;
      double lowestR3 = 0.0;
      double lowestC2 = 0.0;
      double lowestC1 = 0.0;
      double lowestC2Norm = 0.0;
      double lowestC1Norm = 0.0;
      double multiplier = 1.2;
      double startR3 = r3 * multiplier;
      // The start value is split into a decade base and a mantissa so the mantissa can be looked
      // up in the series.
      double base = ESeries.decadeFactor(startR3, resSeries);
      int index = ESeries.binarySearch(resSeries, startR3 / base);
      // A negative search result is decoded as -(insertion point) - 1, so a mantissa between
      // entries moves up to the next entry. A mantissa above the last entry wraps to entry 0 of
      // the next decade up.
      if (index < 0) {
         index = -index - 1;
         if (index >= resSeries.length) {
            index -= resSeries.length;
            base *= 10.0;
         }
      }
      double minR3 = r3 * 0.05;
      double r3Try;
      // r3Try is read before the index moves, so each pass tests the current series value and then
      // steps one entry down. The loop stops once r3Try falls below 5% of the nominal R3; for example,
      // r3 = 10k gives a minR3 of 500.
      while ((r3Try = base * resSeries[index]) >= minR3) {
         // calculate R3
         if (--index < 0) {
            // Stepping below the first entry continues from the last entry of the decade below.
            base /= 10.0;
            index = resSeries.length - 1;
         }
         double ratio = r3Try / r3;
         double scale = (ratio * b + this.r2Norm) / e;
         // C1 scales by scale/ratio, C2 by 1/scale and R3 by ratio, so C1·C2·R3 stays at its
         // nominal value and the natural frequency is unchanged before rounding. The search
         // therefore mainly moves Q.
         double c1Scaled = c1 * scale / ratio;
         double c2Scaled = c2 / scale;
         double c1Rounded = ESeries.roundNearest(c1Scaled, capSeries);
         double c2Rounded = ESeries.roundNearest(c2Scaled, capSeries);
         // Q of the rounded values:
         double tryQ = Math.sqrt(this.r2Norm * r3Try * 2.0 * c1Rounded
            * c2Rounded) / (c2Rounded * (this.r2Norm / this.r1Norm * r3Try
               + this.r2Norm + r3Try));
         // Sum of the relative errors of the −3 dB bandwidth and of Q, both recomputed from the
         // rounded capacitors and the trial R3.
         double err;
         err = Math.abs((1.0 / (2.0 * Math.PI
            * Math.sqrt(this.r2Norm * r3Try * 2.0 * c1Rounded * c2Rounded))
            * rootFactor(tryQ) / targetBW) - 1.0)
            + Math.abs((tryQ / targetQ) - 1.0);
         // Using <= means that on a tie the later candidate, which has the smaller R3, wins.
         if (err <= smallestErr) {
            smallestErr = err;
            // set SUBCOMPONENT values to the minimized error:
            lowestC2 = c2Scaled;
            lowestC1 = c1Scaled;
            lowestC2Norm = c2Rounded;
            lowestC1Norm = c1Rounded;
            lowestR3 = r3Try;
         }
      }
      this.c1 = lowestC1;
      this.c2 = lowestC2;
      this.c1Norm = lowestC1Norm;
      this.c2Norm = lowestC2Norm;
      this.r3 = lowestR3;
      // r3Try is built from a series entry, so it is already a standard value and is not rounded
      // again.
      this.r3Norm = lowestR3;
      return smallestErr;
   }

   @Override
   public void computeComponentResponse(Component2[] subCmp,
      double[] capSeries, double[] resSeries, double[] indSeries)
      throws FilterException {
      // Only R1 and R2 may be given here; any other name throws a FilterException carrying that
      // name.
      final int size = subCmp.length;
      for (int i = 0; i < size; ++i) {
         final Component2 subComp = subCmp[i];
         switch (subComp.name) {
         case "R1":
            this.r1 = subComp.sensitivity;
            break;
         case "R2":
            this.r2 = subComp.sensitivity;
            break;
         default:
            throw new FilterException(subComp.name);
         }
      }
      // R1 and R2 are taken as given:
      this.r1Norm = this.r1;
      this.r2Norm = this.r2;
      // Same derivation as the series branch of computeValues, except that the gain is taken from
      // R2/R1 rather than from the gain field.
      double omega = 2.0 * Math.PI * this.bandwidthFactor / this.coefC;
      double c2 = coefA / (2.0 * omega * this.r2);
      double r3 = ((coefA / (omega * c2)) - this.r2)
         / (1.0 + (this.r2Norm / this.r1Norm));
      double c1 = coefB / (omega * omega * c2 * this.r2 * r3) / 2.0;
      if (resSeries != null && capSeries != null) {
         // determine optimal calibration:
         this.findBestCandidate(c1, c2, r3, resSeries, capSeries);
      } else {
         // Without series only C1, C2 and R3 are rounded; R1 and R2 keep the given values as their
         // Norm values.
         this.r3 = r3;
         this.c1 = c1;
         this.c2 = c2;
         this.c1Norm = ESeries.roundNearest(this.c1, capSeries);
         this.c2Norm = ESeries.roundNearest(this.c2, capSeries);
         this.r3Norm = ESeries.roundNearest(this.r3, resSeries);
      }
   }

   @Override
   public void computeParamResponse(String name, double value, double[] capSeries,
      double[] resSeries, double[] indSeries) throws FilterException {
      double c2;
      double r3;
      double c1;
      double omega = 2.0 * Math.PI * this.bandwidthFactor / this.coefC;
      double ratio;
      double sub;
      switch (name) {
      case "R1":
         this.r1 = value;
         // R2 follows R1 so that R2/R1 stays equal to the gain.
         this.r2 = this.gain * value;
         c2 = coefA / (2.0 * omega * this.r2);
         r3 = ((coefA / (omega * c2)) - this.r2) / (1.0 + this.gain);
         c1 = coefB / (2.0 * this.r2 * c2 * r3 * (omega * omega));
         if (resSeries != null && capSeries != null) {
            // The edited R1 is kept exact and R2 is rounded before findBestCandidate, which reads
            // both Norm values. The return skips the common rounding at the end.
            this.r1Norm = this.r1;
            this.r2Norm = ESeries.roundNearest(this.r2, resSeries);
            this.findBestCandidate(c1, c2, r3, resSeries, capSeries);
            return;
         } else {
            this.c2 = c2;
            this.r3 = r3;
            this.c1 = c1;
         }
         break;
      case "R2":
         this.r2 = value;
         this.r1 = this.r2 / this.gain;
         c2 = coefA / (2.0 * omega * this.r2);
         r3 = ((coefA / (omega * c2)) - this.r2) / (1 + this.gain);
         c1 = coefB / (2.0 * this.r2 * c2 * r3 * (omega * omega));
         if (resSeries != null && capSeries != null) {
            this.r1Norm = ESeries.roundNearest(this.r1, resSeries);
            this.r2Norm = this.r2;
            this.findBestCandidate(c1, c2, r3, resSeries, capSeries);
            return;
         } else {
            this.c2 = c2;
            this.r3 = r3;
            this.c1 = c1;
         }
         break;
      // Here C1 is computed without the factor 1/2 that appears elsewhere; the 0.5 at the C1
      // assignment restores it. sub equals the scale term of findBestCandidate, so C1 and C2 move
      // exactly as they would there for this R3.
      case "R3":
         this.r3 = value;
         c2 = coefA / (2.0 * omega * this.r2Norm);
         r3 = ((coefA / (omega * c2)) - this.r2Norm)
            / (1.0 + (this.r2Norm / this.r1Norm));
         c1 = coefB / (omega * omega * c2 * this.r2Norm * r3);
         ratio = value / r3;
         sub = (this.r2Norm + ratio * r3 * (1.0 + (this.r2Norm / this.r1Norm)))
            / (this.r2Norm + r3 + ((r3 * this.r2Norm) / this.r1Norm));
         this.c2 = c2 / sub;
         this.c1 = c1 * 0.5 * sub / ratio;
         break;
      case "C1":
         c1 = value;
         c2 = coefA / (2.0 * omega * this.r2Norm);
         r3 = ((coefA / (omega * c2)) - this.r2Norm)
            / (1.0 + (this.r2Norm / this.r1Norm));
         // ratio is the requested C1 over the nominal C1. Rescaling C2 by sub/ratio and R3 by
         // 1/sub keeps C1·C2·R3 fixed. For example, with R1 = R2 = R3, sub is 3·ratio − 2, so a C1
         // at or below 2/3 of nominal is rejected.
         ratio = 2.0 * value / (coefB / (omega * omega * c2 * this.r2Norm * r3));
         sub = ratio + (r3 * (ratio - 1.0))
            * ((1.0 / this.r2Norm) + (1.0 / this.r1Norm));
         if (sub <= 0.0) {
            throw new FilterException(Messages.getString("ExValTooSmall"));
         }
         this.c2 = (c2 * sub) / ratio;
         this.r3 = r3 / sub;
         this.c1 = c1;
         break;
      case "C2":
         c2 = coefA / (2.0 * omega * this.r2Norm);
         r3 = ((coefA / (omega * c2)) - this.r2Norm)
            / (1.0 + (this.r2Norm / this.r1Norm));
         c1 = coefB / (omega * omega * c2 * this.r2Norm * r3);
         // ratio is the nominal C2 over the requested one; R3 scales by sub and C1 by ratio/sub,
         // again preserving C1·C2·R3. With R1 = R2 = R3, sub is 1.5·ratio − 0.5, so a C2 of three
         // times nominal or more is rejected.
         ratio = c2 / value;
         sub = (ratio * this.r2Norm - this.r2Norm)
            / ((1.0 + (this.r2Norm / this.r1Norm)) * r3) + ratio;
         if (sub <= 0.0) {
            throw new FilterException(Messages.getString("ExValTooBig"));
         }
         this.r3 = r3 * sub;
         this.c1 = c1 * 0.5 * ratio / sub;
         this.c2 = value;
         break;
      default:
         // Any other name discards earlier edits and recomputes the whole stage without series
         // rounding.
         this.computeValues(null, null, null);
         return;
      }
      // The component just edited keeps its exact value as its Norm value; every other component
      // is rounded.
      this.c1Norm = "C1".equals(name) ? this.c1
         : ESeries.roundNearest(this.c1, capSeries);
      this.c2Norm = "C2".equals(name) ? this.c2
         : ESeries.roundNearest(this.c2, capSeries);
      this.r1Norm = "R1".equals(name) ? this.r1
         : ESeries.roundNearest(this.r1, resSeries);
      this.r2Norm = "R2".equals(name) ? this.r2
         : ESeries.roundNearest(this.r2, resSeries);
      this.r3Norm = "R3".equals(name) ? this.r3
         : ESeries.roundNearest(this.r3, resSeries);
   }

   @Override
   public ArrayList getParameters() {
      ArrayList params = new ArrayList<>();
      // add sub-components C and R:
      params.add(new Component2(this, 1, "C1", this.c1, this.c1Norm));
      params.add(new Component2(this, 1, "C2", this.c2, this.c2Norm));
      params.add(new Component2(this, 2, "R1", this.r1, this.r1Norm));
      params.add(new Component2(this, 2, "R2", this.r2, this.r2Norm));
      params.add(new Component2(this, 2, "R3", this.r3, this.r3Norm));
      double gvp = gbwProduct(this.gain, this.bandwidthFactor, this.q);
      params.add(new Component2(this, 4, "U1", gvp, gvp));
      // add filter specs:
      params.add(new Component2(this, "Gain", this.describeSchematicGain()));
      params.add(new Component2(this, "Freq", this.describeCutoff()));
      params.add(new Component2(this, "Q", this.describeQ()));
      params.add(new Component2(this, "Freq3", this.describeFreq3dB()));
      return params;
   }

   @Override
   public Component2 findComponent(String s) {
      // Names other than the five passives and U1 return null.
      Component2 r = null;
      switch (s) {
      case "R1":
         r = new Component2(this, 2, s, this.r1, this.r1Norm);
         break;
      case "R2":
         r = new Component2(this, 2, s, this.r2, this.r2Norm);
         break;
      case "R3":
         r = new Component2(this, 2, s, this.r3, this.r3Norm);
         break;
      case "C1":
         r = new Component2(this, 1, s, this.c1, this.c1Norm);
         break;
      case "C2":
         r = new Component2(this, 1, s, this.c2, this.c2Norm);
         break;
      case "U1":
         final double gvp = gbwProduct(this.gain, this.bandwidthFactor, q);
         r = new Component2(this, 4, s, gvp, gvp);
         break;
      default:
         break;
      }
      return r;
   }

   @Override
   public Component2[] getComponents() {
      // Only R1 and R2 are listed, which are exactly the names computeComponentResponse accepts.
      final Component2[] subComps = new Component2[2];
      subComps[0] = new Component2(this, 2, "R1", this.r1, this.r1Norm);
      subComps[1] = new Component2(this, 2, "R2", this.r2, this.r2Norm);
      return subComps;
   }

   @Override
   public double getGain() {
      // Gives the magnitude only; callers that need the sign negate it.
      return this.r2Norm / this.r1Norm;
   }

   @Override
   public double getQ() {
      // Same Q expression as in findBestCandidate, evaluated on the rounded values:
      // √(2·C1·C2·R2·R3) / (C2·(R2·R3/R1 + R2 + R3)).
      return (Math.sqrt(2.0 * this.c1Norm * this.c2Norm * this.r2Norm
         * this.r3Norm)
         / (this.c2Norm * (((this.r2Norm / this.r1Norm) * this.r3Norm)
            + this.r2Norm + this.r3Norm)));
   }

   @Override
   public ArrayList sampleResponse(double f1, double f2, int n) {
      double g = -this.getGain();
      // LaPlace [s] plane coefficients:
      double a = this.c2Norm
         * (this.r2Norm + this.r3Norm + (this.r2Norm * this.r3Norm) / this.r1Norm);
      double b = 2.0 * this.r2Norm * this.r3Norm * this.c1Norm * this.c2Norm;
      ArrayList<ResponsePoint> sample = this.sweepLogRlc(f1, f2, n, g, b, a);
      if (this.stage == 1) {
         // compute the damped response for stage 1:
         double rlpf = 2.0 * this.r1Norm;
         double c = this.c2Norm * (this.r3Norm + this.r2Norm);
         for (ResponsePoint y : sample) {
            double omega = y.frequency * 2.0 * Math.PI;
            Complex num = new Complex(1.0 - (b * omega * omega), a * omega);
            Complex den = new Complex(1.0 - (b * omega * omega), c * omega);
            y.inputImpedance = rlpf * Complex.divide(num, den).abs();
         }
      }
      return sample;
   }

   @Override
   public ArrayList stepResponse(double limit) {
      // LaPlace [s] plane coefficients:
      double a = this.c2Norm
         * (this.r2Norm + this.r3Norm + (this.r2Norm * this.r3Norm) / this.r1Norm);
      // Same coefficients as sampleResponse, so the step and frequency responses describe the same
      // rounded circuit.
      double b = 2.0 * this.r2Norm * this.r3Norm * this.c1Norm * this.c2Norm;
      double g = -this.getGain();
      return this.sweepSecondOrder(limit, g, b, a);
   }

   @Override
   public ArrayList getInfoItems() {
      ArrayList items = super.getInfoItems();
      // Reports the design value in bandwidthFactor, whereas getSummaryInfo reports the frequency
      // from the rounded components.
      items.add(new LabeledValue(Messages.getString("FltCutoffFreq"),
         ValueFormat.formatFrequency(this.bandwidthFactor)));
      return items;
   }

   @Override
   public ArrayList buildSchematic() {
      return SchematicElement.buildLowpassTwoPoleMultipleFeedbackFullyDiff();
   }

   @Override
   final double getReferenceFreq() {
      // Evaluates 1/(2π·√(2·R2·R3·C1·C2)); with the exact values from computeValues this is
      // fc/√coefB.
      double a = 2.0 * this.r2Norm * this.r3Norm * this.c1Norm * this.c2Norm;
      return 1.0 / (2.0 * Math.PI * Math.sqrt(a));
   }

   @Override
   public void setParam(String s, double param) {
      // Zero or negative values are ignored. An accepted value sets both the exact and Norm
      // fields, and no other component is recomputed.
      if (param > 0.0) {
         switch (s) {
         case "R1":
            this.r1 = param;
            this.r1Norm = param;
            break;
         case "R2":
            this.r2 = param;
            this.r2Norm = param;
            break;
         case "R3":
            this.r3 = param;
            this.r3Norm = param;
            break;
         case "C1":
            this.c1 = param;
            this.c1Norm = param;
            break;
         case "C2":
            this.c2 = param;
            this.c2Norm = param;
            break;
         default:
            break;
         }
      }
   }

   @Override
   public ArrayList getSummaryInfo() {
      ArrayList items = super.getSummaryInfo();
      double freq = this.getReferenceFreq();
      items.add(new LabeledValue(Messages.getString("FltCutoffFreq"),
         ValueFormat.formatFrequency(freq)));
      double q = this.getQ();
      // The −3 dB frequency is shown for any positive Q, the overshoot only above Q 0.5, and the
      // beta, beta-scaled gain and peak frequency only above INV_SQRT2.
      if (q > 0.0) {
         items.add(new LabeledValue(Messages.getString("FltFreq3dB"),
            ValueFormat.formatFrequency(freq * rootFactor(q))));
         if (q > 0.5) {
            if (q > INV_SQRT2) {
               double m = scaleForQ(q);
               items.add(new LabeledValue(Messages.getString("FltBeta"), Messages.format(
                  "FltBetaParam2", ValueFormat.formatGeneral(m),
                  ValueFormat.formatGeneral(ValueFormat.toDecibels(m)))));
               m = this.getGain() * m;
               items.add(new LabeledValue(Messages.getString("FltGainBeta"), Messages.format(
                  "FltGainParam2", ValueFormat.formatGeneral(m),
                  ValueFormat.formatGeneral(ValueFormat.toDecibels(m)))));
               // add peak frequency:
               m = freq * peakFrequencyRatio(q);
               items.add(new LabeledValue(Messages.getString("FltPeakFreq"),
                  ValueFormat.formatFrequency(m)));
            }
            items.add(new LabeledValue(Messages.getString("FltOvershoot"),
               ValueFormat.formatPercent(overshootPercent(q))));
         }
      }
      return items;
   }

}
