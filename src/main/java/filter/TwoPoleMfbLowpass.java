/*
 * Designs and analyses an inverting two-pole multiple-feedback lowpass stage with parts C1, C2,
 * R1, R2 and R3. Each part is held twice: once as a calculated (ideal) value and once as a rounded
 * or user-set (actual) value. computeValues derives all parts from the gain, the cutoff and the
 * pole's coefA, coefB and coefC, either in closed form or by searching the resistor and capacitor
 * series for the rounded set that best meets cutoff and Q. computeParamResponse and
 * computeComponentResponse pin one or two parts and re-derive the rest. The response, gain, Q and
 * summary methods read only the actual values, so they show whatever the last compute call or
 * setParam left behind.
 */
package filter;

import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;
import java.util.Iterator;

final class TwoPoleMfbLowpass extends FilterStage {
   private static final long serialVersionUID = -2254112366093796797L;
   /**
    * Ideal values as calculated, before any rounding; -1 until the constructor's computeValues
    * call replaces them.
    */
   private double idealR1 = -1.0d;
   private double idealR2 = -1.0d;
   private double idealR3 = -1.0d;
   private double idealC1 = -1.0d;
   private double idealC2 = -1.0d;
   /**
    * Actual values used by every analysis method: series-rounded, pinned by a parameter edit, or
    * set directly through setParam.
    */
   private double actualR1 = -1.0d;
   private double actualR2 = -1.0d;
   private double actualR3 = -1.0d;
   private double actualC1 = -1.0d;
   private double actualC2 = -1.0d;

   /**
    * gain is taken as a positive magnitude: the closed-form design sets R1 = R2 / gain, so a zero
    * gain makes R1 infinite.
    */
   TwoPoleMfbLowpass(int stageIndex, Pole pole, double gain, double cutoff) {
      super(Topology.LowpassTwoPoleMultipleFeedback, stageIndex, pole);
      super.gain = gain;
      // Stores cutoff times coefC; computeValues divides by coefC again, so the design frequency
      // there equals the cutoff passed in.
      super.bandwidthFactor = cutoff * super.coefC;
      // Null series take the closed-form branch of computeValues, so every ideal and actual
      // field is set before the stage is used.
      this.computeValues(null, null, null);
   }

   /**
    * Always true; sampleResponse and stepResponse negate getGain to give the inverted sign.
    */
   @Override
   public final boolean isInverting() {
      return true;
   }

   @Override
   public final double gainPartner(double value) {
      return super.gain * value;
   }

   @Override
   public final double gainError(double value, double reference) {
      // Relative deviation of the measured ratio from the design gain, e.g. gain 2 and
      // value/reference 2.2 give (2.2 − 2) / 2 = 0.1.
      return (value / reference - super.gain) / super.gain;
   }

   @Override
   public final void computeValues(double[] capSeries, double[] resSeries, double[] otherSeries) {
      double freq;
      // freq recovers the cutoff passed to the constructor, and omega is its angular frequency.
      double omega = (freq = super.bandwidthFactor / super.coefC) * 2.0d * Math.PI;
      // With either series missing, the parts come from closed-form equations; otherwise a search
      // over series values is run.
      if (resSeries == null || capSeries == null) {
         // C2 is fixed first from the frequency alone, and every other part is scaled from it.
         this.idealC2 = toleranceStep(freq);
         // C1 is chosen so that a²·C1 = 4·b·(1+gain)·C2, which makes the discriminant on the next
         // line zero apart from rounding.
         this.idealC1 = this.idealC2 * 4.0d * super.coefB * (1.0d + super.gain) / (super.coefA * super.coefA);
         double discriminant = super.coefA * this.idealC1 * super.coefA * this.idealC1 - 4.0d * super.coefB * this.idealC1 * this.idealC2 * (1.0d + super.gain);
         double denominator = omega * 2.0d * this.idealC1 * this.idealC2;
         // Because the discriminant is zero up to floating-point error, both branches give about
         // a·C1 / (2ω·C1·C2) = a / (2ω·C2). The else branch adds the absolute value so that a tiny
         // negative result never reaches Math.sqrt.
         if (discriminant >= 0.0d) {
            this.idealR2 = Math.abs(super.coefA * this.idealC1 - Math.sqrt(discriminant)) / denominator;
         } else {
            this.idealR2 = Math.sqrt(super.coefA * super.coefA * this.idealC1 * this.idealC1 + Math.abs(discriminant)) / denominator;
         }

         // For example, R2 = 10 kΩ with gain 2 gives R1 = 5 kΩ.
         this.idealR1 = this.idealR2 / super.gain;
         // R3 is the value that makes ω² = b / (R2·R3·C1·C2).
         this.idealR3 = super.coefB / (omega * omega * this.idealC1 * this.idealC2 * this.idealR2);
         // Actual values are rounded using the same series arguments that were passed in, and on
         // this branch at least one of them is null.
         this.actualC1 = ESeries.roundNearest(this.idealC1, capSeries);
         this.actualC2 = ESeries.roundNearest(this.idealC2, capSeries);
         this.actualR1 = ESeries.roundNearest(this.idealR1, resSeries);
         this.actualR2 = ESeries.roundNearest(this.idealR2, resSeries);
         this.actualR3 = ESeries.roundNearest(this.idealR3, resSeries);
      } else {
         // Try each candidate R1/R2 pair and keep the combination with the smallest design error.
         ArrayList pairs = findBestGainPairs(1000.0d, resSeries);
         // Every best value starts at zero. If the pair list is empty, or no evaluation returns
         // less than Double.MAX_VALUE, all ten fields end at zero.
         double bestError = Double.MAX_VALUE;
         double bestActualR3 = 0.0D;
         double bestActualR2 = 0.0D;
         double bestActualR1 = 0.0D;
         double bestActualC2 = 0.0D;
         double bestActualC1 = 0.0D;
         double bestIdealR3 = 0.0D;
         double bestIdealR2 = 0.0D;
         double bestIdealR1 = 0.0D;
         double bestIdealC2 = 0.0D;
         double bestIdealC1 = 0.0D;
         int index = 0;

         // Each pass consumes two list entries. The first gives ideal R2 (first) and R1 (second),
         // and the next gives the matching rounded pair, so index advances twice inside the body.
         for(int size = pairs.size(); index < size; ) {
            this.idealR1 = ((Triplet)pairs.get(index)).second;
            this.idealR2 = ((Triplet)pairs.get(index++)).first;
            this.actualR1 = ((Triplet)pairs.get(index)).second;
            this.actualR2 = ((Triplet)pairs.get(index++)).first;
            double c2 = super.coefA / (omega * 2.0d * this.idealR2);
            // Since a / (ω·c2) equals 2·R2, this reduces to R2 / (1 + gain); for example R2 = 10
            // kΩ with gain 1 gives R3 = 5 kΩ.
            double r3 = (super.coefA / (omega * c2) - this.idealR2) / (1.0d + super.gain);
            double error;
            // evaluateDesignError overwrites the capacitor and R3 fields as a side effect, so they
            // are copied here. Because the comparison is strict, the earliest pair wins a tie.
            if ((error = this.evaluateDesignError(super.coefB / (omega * omega * c2 * this.idealR2 * r3), c2, r3, resSeries, capSeries)) < bestError) {
               bestError = error;
               bestIdealC1 = this.idealC1;
               bestIdealC2 = this.idealC2;
               bestActualC1 = this.actualC1;
               bestActualC2 = this.actualC2;
               bestIdealR1 = this.idealR1;
               bestActualR1 = this.actualR1;
               bestIdealR2 = this.idealR2;
               bestActualR2 = this.actualR2;
               bestIdealR3 = this.idealR3;
               bestActualR3 = this.actualR3;
            }
         }

         // Restores the winning combination, since the last loop pass left its own values in the
         // fields.
         this.idealC1 = bestIdealC1;
         this.idealC2 = bestIdealC2;
         this.actualC1 = bestActualC1;
         this.actualC2 = bestActualC2;
         this.idealR1 = bestIdealR1;
         this.actualR1 = bestActualR1;
         this.idealR2 = bestIdealR2;
         this.actualR2 = bestActualR2;
         this.idealR3 = bestIdealR3;
         this.actualR3 = bestActualR3;
      }

   }

   // Steps R3 down through the resistor series and keeps the rounded capacitor pair
   // whose cutoff and Q come closest to the target.
   private final double evaluateDesignError(double c1Ideal, double c2Ideal, double r3Ideal, double[] resSeries, double[] capSeries) {
      double r3Scaled;
      // r3Sum is the Q denominator term R3·(1 + R2/R1) + R2 at the ideal R3, built from the actual
      // R1 and R2 chosen by the caller.
      double r3Sum = (r3Scaled = r3Ideal * (1.0d + this.actualR2 / this.actualR1)) + this.actualR2;
      // The target carries the same rootFactor form that is applied to each candidate's frequency,
      // so the frequency error compares like with like.
      double targetFreq = super.bandwidthFactor * rootFactor(super.q);
      double bestError = Double.MAX_VALUE;
      double bestC1 = 0.0D;
      double bestC2 = 0.0D;
      double bestC1Rounded = 0.0D;
      double bestC2Rounded = 0.0D;
      double bestR3 = 0.0D;
      // The search starts 20% above the ideal R3. decade maps that value onto the normalised
      // series, and binarySearch locates its position there.
      double decade = ESeries.decadeFactor(r3Ideal * 1.2d, resSeries);
      int index;
      // A negative result is turned into an insertion point. A point past the end means the value
      // lies above the last series entry, so the search wraps to entry 0 of the next decade.
      if ((index = ESeries.binarySearch(resSeries, r3Ideal * 1.2d / decade)) < 0 && (index = -index - 1) >= resSeries.length) {
         index -= resSeries.length;
         decade *= 10.0d;
      }

      // Candidates are taken downward until R3 falls below 5% of its ideal value.
      double limit = r3Ideal * 0.05d;
      double r3;
      // r3 is read before index is decremented. Stepping below zero wraps to the top of the next
      // lower decade, so the walk crosses decades without gaps.
      while((r3 = resSeries[index] * decade) >= limit) {
         if (--index < 0) {
            decade /= 10.0d;
            index = resSeries.length - 1;
         }

         double ratio;
         // Dividing C2 by scale keeps C2·(R3·(1+R2/R1) + R2) unchanged, and C1·scale/ratio keeps
         // R3·C1·C2 unchanged, so the unrounded cutoff and Q stay on target. For example, ratio
         // 0.5, r3Scaled 10 kΩ and R2 10 kΩ give r3Sum 20 kΩ and scale 0.75. C1 then becomes
         // 1.5·C1, and 0.5·1.5/0.75 = 1.
         double scale = ((ratio = r3 / r3Ideal) * r3Scaled + this.actualR2) / r3Sum;
         double c2 = c2Ideal / scale;
         double c1 = c1Ideal * scale / ratio;
         double c2Rounded = ESeries.roundNearest(c2, capSeries);
         double c1Rounded = ESeries.roundNearest(c1, capSeries);
         // Q is taken from the rounded capacitors, using the same formula as getQ.
         double quality = Math.sqrt(this.actualR2 * r3 * c1Rounded * c2Rounded) / (c2Rounded * (this.actualR2 / this.actualR1 * r3 + this.actualR2 + r3));
         double error;
         // The error sums the relative frequency error and the relative Q error. Because the
         // comparison uses <=, a later, smaller R3 wins a tie.
         if ((error = Math.abs(1.0d / (2.0d * Math.PI * Math.sqrt(this.actualR2 * r3 * c1Rounded * c2Rounded)) * rootFactor(quality) / targetFreq - 1.0d) + Math.abs(quality / super.q - 1.0d)) <= bestError) {
            bestError = error;
            bestC1 = c1;
            bestC2 = c2;
            bestC1Rounded = c1Rounded;
            bestC2Rounded = c2Rounded;
            bestR3 = r3;
         }
      }

      // R3 is already a series value, so ideal and actual are the same. If the loop never ran,
      // every part is set to zero and Double.MAX_VALUE is returned.
      this.idealC1 = bestC1;
      this.idealC2 = bestC2;
      this.actualC1 = bestC1Rounded;
      this.actualC2 = bestC2Rounded;
      this.idealR3 = bestR3;
      this.actualR3 = bestR3;
      return bestError;
   }

   @Override
   public final void computeComponentResponse(Component2[] components, double[] capSeries, double[] resSeries, double[] otherSeries) throws FilterException {
      // Only R1 and R2 are accepted, matching getComponents. Each value is read from the
      // component's sensitivity field, and any other name throws with that name.
      int count = components.length;

      for(int i = 0; i < count; ++i) {
         Component2 component;
         String name = (component = components[i]).name;
         byte kind = -1;
         // The hashCode switch is followed by an equals check, so a colliding name still falls
         // through to kind -1 and the exception.
         switch(name.hashCode()) {
         case 2591:
            if (name.equals("R1")) {
               kind = 0;
            }
            break;
         case 2592:
            if (name.equals("R2")) {
               kind = 1;
            }
         }

         switch(kind) {
         case 0:
            this.idealR1 = component.sensitivity;
            break;
         case 1:
            this.idealR2 = component.sensitivity;
            break;
         default:
            throw new FilterException(component.name);
         }
      }

      // Both resistors are used exactly as given, with no series rounding.
      this.actualR1 = this.idealR1;
      this.actualR2 = this.idealR2;
      double omega = 2.0d * Math.PI * super.bandwidthFactor / super.coefC;
      double c2 = super.coefA / (omega * 2.0d * this.idealR2);
      // The gain here comes from the given resistors rather than super.gain, so r3 = R2 / (1 +
      // R2/R1).
      double r3 = (super.coefA / (omega * c2) - this.idealR2) / (1.0d + this.actualR2 / this.actualR1);
      double c1 = super.coefB / (omega * omega * c2 * this.idealR2 * r3);
      // With both series present, R3 and the capacitors are picked by the rounding search;
      // otherwise they are rounded individually.
      if (resSeries != null && capSeries != null) {
         this.evaluateDesignError(c1, c2, r3, resSeries, capSeries);
      } else {
         this.idealR3 = r3;
         this.idealC1 = c1;
         this.idealC2 = c2;
         this.actualC1 = ESeries.roundNearest(this.idealC1, capSeries);
         this.actualC2 = ESeries.roundNearest(this.idealC2, capSeries);
         this.actualR3 = ESeries.roundNearest(this.idealR3, resSeries);
      }

   }

   @Override
   public final void computeParamResponse(String name, double value, double[] capSeries, double[] resSeries, double[] otherSeries) throws FilterException {
      // Pins the named part to value and re-derives the others so that ω and Q stay at the design
      // target.
      double omega = 2.0D * Math.PI * super.bandwidthFactor / super.coefC;
      byte kind = -1;
      switch(name.hashCode()) {
      case 2126:
         if (name.equals("C1")) {
            kind = 3;
         }
         break;
      case 2127:
         if (name.equals("C2")) {
            kind = 0;
         }
         break;
      case 2591:
         if (name.equals("R1")) {
            kind = 1;
         }
         break;
      case 2592:
         if (name.equals("R2")) {
            kind = 2;
         }
         break;
      case 2593:
         if (name.equals("R3")) {
            kind = 4;
         }
      }

      switch(kind) {
      case 0: {
         // The nominal C2, R3 and C1 are rebuilt from the actual R1 and R2.
         double c2 = super.coefA / (omega * 2.0d * this.actualR2);
         double r3 = (super.coefA / (omega * c2) - this.actualR2) / (1.0d + this.actualR2 / this.actualR1);
         double c1 = super.coefB / (omega * omega * c2 * this.actualR2 * r3);
         double ratio = c2 / value;
         double scale;
         // With r3 = R2/(1 + R2/R1), scale reduces to 2·ratio − 1. A C2 at or above twice its
         // nominal value therefore throws; for example, nominal 10 nF and value 25 nF give ratio
         // 0.4 and scale −0.2.
         if ((scale = (this.actualR2 * ratio - this.actualR2) / ((1.0d + this.actualR2 / this.actualR1) * r3) + ratio) <= 0.0d) {
            throw new FilterException(Messages.get("ExValTooBig"));
         }

         // R3 and C1 are rescaled so that R3·C1·C2 still equals its nominal value.
         this.idealR3 = r3 * scale;
         this.idealC1 = c1 * ratio / scale;
         this.idealC2 = value;
         break;
      }
      case 1:
         // R2 follows from the design gain. When both series are given, R1 keeps its exact value,
         // R2 is rounded, the search picks R3 and the capacitors, and the early return skips the
         // final rounding step.
         this.idealR1 = value;
         this.idealR2 = this.idealR1 * super.gain;
         this.idealC2 = super.coefA / (omega * 2.0d * this.idealR2);
         this.idealR3 = (super.coefA / (omega * this.idealC2) - this.idealR2) / (1.0d + super.gain);
         this.idealC1 = super.coefB / (omega * omega * this.idealC2 * this.idealR2 * this.idealR3);
         if (resSeries != null && capSeries != null) {
            this.actualR1 = this.idealR1;
            this.actualR2 = ESeries.roundNearest(this.idealR2, resSeries);
            this.evaluateDesignError(this.idealC1, this.idealC2, this.idealR3, resSeries, capSeries);
            return;
         }
         break;
      case 2:
         // This mirrors the R1 case: R1 is derived from R2 and rounded, while R2 keeps its exact
         // value.
         this.idealR2 = value;
         this.idealR1 = this.idealR2 / super.gain;
         this.idealC2 = super.coefA / (omega * 2.0d * this.idealR2);
         this.idealR3 = (super.coefA / (omega * this.idealC2) - this.idealR2) / (1.0d + super.gain);
         this.idealC1 = super.coefB / (omega * omega * this.idealC2 * this.idealR2 * this.idealR3);
         if (resSeries != null && capSeries != null) {
            this.actualR1 = ESeries.roundNearest(this.idealR1, resSeries);
            this.actualR2 = this.idealR2;
            this.evaluateDesignError(this.idealC1, this.idealC2, this.idealR3, resSeries, capSeries);
            return;
         }
         break;
      case 3: {
         double c2 = super.coefA / (omega * 2.0d * this.actualR2);
         double r3 = (super.coefA / (omega * c2) - this.actualR2) / (1.0d + this.actualR2 / this.actualR1);
         double ratio;
         double scale;
         // Here scale also reduces to 2·ratio − 1, so a C1 at or below half its nominal value
         // throws; for example, ratio 0.4 gives −0.2.
         if ((scale = (ratio = value / (super.coefB / (omega * omega * c2 * this.actualR2 * r3))) + r3 * (ratio - 1.0d) * (1.0d / this.actualR2 + 1.0d / this.actualR1)) <= 0.0d) {
            throw new FilterException(Messages.get("ExValTooSmall"));
         }

         // C2 and R3 are rescaled so that R3·C1·C2 still equals its nominal value.
         this.idealC2 = c2 * scale / ratio;
         this.idealR3 = r3 / scale;
         this.idealC1 = value;
         break;
      }
      case 4: {
         double c2 = super.coefA / (omega * 2.0d * this.actualR2);
         double r3 = (super.coefA / (omega * c2) - this.actualR2) / (1.0d + this.actualR2 / this.actualR1);
         double c1 = super.coefB / (omega * omega * c2 * this.actualR2 * r3);
         double ratio;
         // This uses the same scaling as evaluateDesignError. For positive values scale stays
         // positive, so no check is needed.
         double scale = ((ratio = value / r3) * r3 * (1.0d + this.actualR2 / this.actualR1) + this.actualR2) / (r3 + this.actualR2 + r3 * this.actualR2 / this.actualR1);
         this.idealC2 = c2 / scale;
         this.idealC1 = c1 * scale / ratio;
         this.idealR3 = value;
         break;
      }
      default:
         // For a name that is not a part, the edit is dropped and the closed-form design is
         // rebuilt.
         computeValues(null, null, null);
         return;
      }

      // The pinned part keeps its exact value and every other part is rounded to its series.
      this.actualC1 = "C1".equals(name) ? this.idealC1 : ESeries.roundNearest(this.idealC1, capSeries);
      this.actualC2 = "C2".equals(name) ? this.idealC2 : ESeries.roundNearest(this.idealC2, capSeries);
      this.actualR1 = "R1".equals(name) ? this.idealR1 : ESeries.roundNearest(this.idealR1, resSeries);
      this.actualR2 = "R2".equals(name) ? this.idealR2 : ESeries.roundNearest(this.idealR2, resSeries);
      this.actualR3 = "R3".equals(name) ? this.idealR3 : ESeries.roundNearest(this.idealR3, resSeries);
   }

   @Override
   public final ArrayList getParameters() {
      ArrayList parameters;
      (parameters = new ArrayList()).add(new Component2(this, 1, "C1", this.idealC1, this.actualC1));
      parameters.add(new Component2(this, 1, "C2", this.idealC2, this.actualC2));
      parameters.add(new Component2(this, 2, "R1", this.idealR1, this.actualR1));
      parameters.add(new Component2(this, 2, "R2", this.idealR2, this.actualR2));
      parameters.add(new Component2(this, 2, "R3", this.idealR3, this.actualR3));
      // U1 carries the gain-bandwidth product as both its ideal and actual value, followed by four
      // text entries describing gain, cutoff, Q and the −3 dB frequency.
      double gbw = gbwProduct(super.gain, super.bandwidthFactor, super.q);
      parameters.add(new Component2(this, 4, "U1", gbw, gbw));
      parameters.add(new Component2(this, "Gain", this.describeSchematicGain()));
      parameters.add(new Component2(this, "Freq", this.describeCutoff()));
      parameters.add(new Component2(this, "Q", this.describeQ()));
      parameters.add(new Component2(this, "Freq3", this.describeFreq3dB()));
      return parameters;
   }

   @Override
   public final Component2 findComponent(String name) {
      // Returns null for any name other than the five parts and U1, including the text entries
      // that getParameters adds.
      byte kind = -1;
      switch(name.hashCode()) {
      case 2126:
         if (name.equals("C1")) {
            kind = 0;
         }
         break;
      case 2127:
         if (name.equals("C2")) {
            kind = 1;
         }
         break;
      case 2591:
         if (name.equals("R1")) {
            kind = 2;
         }
         break;
      case 2592:
         if (name.equals("R2")) {
            kind = 3;
         }
         break;
      case 2593:
         if (name.equals("R3")) {
            kind = 4;
         }
         break;
      case 2684:
         if (name.equals("U1")) {
            kind = 5;
         }
      }

      double gbw;
      switch(kind) {
      case 0:
         return new Component2(this, 1, name, this.idealC1, this.actualC1);
      case 1:
         return new Component2(this, 1, name, this.idealC2, this.actualC2);
      case 2:
         return new Component2(this, 2, name, this.idealR1, this.actualR1);
      case 3:
         return new Component2(this, 2, name, this.idealR2, this.actualR2);
      case 4:
         return new Component2(this, 2, name, this.idealR3, this.actualR3);
      case 5:
         gbw = gbwProduct(super.gain, super.bandwidthFactor, super.q);
         return new Component2(this, 4, name, gbw, gbw);
      default:
         return null;
      }
   }

   @Override
   public final Component2[] getComponents() {
      Component2[] components;
      (components = new Component2[2])[0] = new Component2(this, 2, "R1", this.idealR1, this.actualR1);
      components[1] = new Component2(this, 2, "R2", this.idealR2, this.actualR2);
      return components;
   }

   @Override
   public final double getGain() {
      // This is the gain magnitude from the actual resistors; callers add the inverting sign.
      return this.actualR2 / this.actualR1;
   }

   @Override
   public final double getQ() {
      return Math.sqrt(this.actualC1 * this.actualC2 * this.actualR2 * this.actualR3) / (this.actualC2 * (this.actualR2 / this.actualR1 * this.actualR3 + this.actualR2 + this.actualR3));
   }

   @Override
   public final ArrayList sampleResponse(double from, double to, int count) {
      // damping and product form the complex denominator 1 − product·ω² + j·damping·ω used below.
      double gain = -this.getGain();
      double damping = this.actualC2 * (this.actualR2 + this.actualR3 + this.actualR2 * this.actualR3 / this.actualR1);
      double product = this.actualR2 * this.actualR3 * this.actualC1 * this.actualC2;
      ArrayList samples = sweepLogRlc(from, to, count, gain, product, damping);
      // For stage 1, each point's inputImpedance value is replaced by R1 times the magnitude of the ratio
      // of two complex terms that share the same real part.
      if (super.stage == 1) {
         double r1 = this.actualR1;
         // feedback omits the R2·R3/R1 term that damping has. At ω = 0 both terms equal 1, so the
         // stored value equals R1.
         double feedback = (this.actualR3 + this.actualR2) * this.actualC2;
         Iterator points = samples.iterator();

         while(points.hasNext()) {
            ResponsePoint point;
            double omega = (point = (ResponsePoint)points.next()).frequency * 2.0D * Math.PI;
            double real = 1.0D - product * omega * omega;
            point.inputImpedance = r1 * Complex.divide(new Complex(real, damping * omega), new Complex(real, feedback * omega)).abs();
         }
      }

      return samples;
   }

   @Override
   public final ArrayList stepResponse(double freq) {
      double damping = this.actualC2 * (this.actualR2 + this.actualR3 + this.actualR2 * this.actualR3 / this.actualR1);
      double product = this.actualR2 * this.actualR3 * this.actualC1 * this.actualC2;
      // This uses the same coefficients and sign as sampleResponse.
      return sweepSecondOrder(freq, -this.getGain(), product, damping);
   }

   @Override
   public final ArrayList getInfoItems() {
      ArrayList items;
      (items = super.getInfoItems()).add(new LabeledValue(Messages.get("FltCutoffFreq"), ValueFormat.formatFrequency(super.bandwidthFactor)));
      return items;
   }

   @Override
   public final ArrayList buildSchematic() {
      return SchematicElement.buildLowpassTwoPoleMultipleFeedback();
   }

   @Override
   final double getReferenceFreq() {
      // This is the natural frequency of the actual parts; for example, R2 = R3 = 10 kΩ and C1 =
      // C2 = 10 nF give about 1591.5 Hz.
      return 1.0d / (2.0d * Math.PI * Math.sqrt(this.actualR2 * this.actualR3 * this.actualC1 * this.actualC2));
   }

   @Override
   public final void setParam(String name, double value) {
      // Zero, negative and unknown names are ignored. A valid edit sets the ideal and actual
      // values of that one part without re-deriving any other part.
      if (value > 0.0D) {
         byte kind = -1;
         switch(name.hashCode()) {
         case 2126:
            if (name.equals("C1")) {
               kind = 3;
            }
            break;
         case 2127:
            if (name.equals("C2")) {
               kind = 0;
            }
            break;
         case 2591:
            if (name.equals("R1")) {
               kind = 4;
            }
            break;
         case 2592:
            if (name.equals("R2")) {
               kind = 2;
            }
            break;
         case 2593:
            if (name.equals("R3")) {
               kind = 1;
            }
         }

         switch(kind) {
         case 0:
            this.idealC2 = value;
            this.actualC2 = value;
            return;
         case 1:
            this.idealR3 = value;
            this.actualR3 = value;
            return;
         case 2:
            this.idealR2 = value;
            this.actualR2 = value;
            return;
         case 3:
            this.idealC1 = value;
            this.actualC1 = value;
            return;
         case 4:
            this.idealR1 = value;
            this.actualR1 = value;
         default:
            return;
         }
      }
   }

   @Override
   public final ArrayList getSummaryInfo() {
      ArrayList items = super.getSummaryInfo();
      // Every line is computed from the actual parts.
      double refFreq = this.getReferenceFreq();
      items.add(new LabeledValue(Messages.get("FltCutoffFreq"), ValueFormat.formatFrequency(refFreq)));
      double quality;
      // The −3 dB line needs a positive Q, the overshoot line needs Q above 0.5, and the beta,
      // gain-beta and peak lines need Q above INV_SQRT2.
      if ((quality = this.getQ()) > 0.0D) {
         items.add(new LabeledValue(Messages.get("FltFreq3dB"), ValueFormat.formatFrequency(refFreq * rootFactor(quality))));
         if (quality > 0.5D) {
            if (quality > INV_SQRT2) {
               double beta = this.scaleForQ(quality);
               items.add(new LabeledValue(Messages.get("FltBeta"), Messages.format("FltBetaParam2", ValueFormat.formatGeneral(beta), ValueFormat.formatGeneral(ValueFormat.toDecibels(beta)))));
               double gainBeta = this.getGain() * beta;
               items.add(new LabeledValue(Messages.get("FltGainBeta"), Messages.format("FltGainParam2", ValueFormat.formatGeneral(gainBeta), ValueFormat.formatGeneral(ValueFormat.toDecibels(gainBeta)))));
               items.add(new LabeledValue(Messages.get("FltPeakFreq"), ValueFormat.formatFrequency(refFreq * peakFrequencyRatio(quality))));
            }

            items.add(new LabeledValue(Messages.get("FltOvershoot"), ValueFormat.formatPercent(overshootPercent(quality))));
         }
      }

      return items;
   }
}
