/*
 * Sizes and models a two-pole inverting all-pass stage with five resistors, two equal capacitors
 * and two amplifiers, U1 and U2. computeValues derives ideal values from q, the pole radius and
 * the gain. It then fills the K and impK fields with series values, either by rounding or by
 * searching E-series pairings. computeParamResponse and computeComponentResponse rebuild these
 * fields when the user fixes one part. The reference frequency, group delay, frequency, step and
 * gain results read only the series fields, so one of those three methods must run after any
 * change before those results are valid again.
 */
package filter;

import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;

final class AllpassMultipleFeedback extends FilterStage
{
   private static final long serialVersionUID = -2872213742472661305L;
   /**
    * R1 to R5, C1 and C2 hold ideal values; K1 to K5, impK1 and impK2 hold the series values that
    * all the response formulas read. Each -1 stays only until computeValues first runs.
    */
   private double R1 = -1,
                  R2 = -1,
                  R3 = -1,
                  R4 = -1,
                  R5 = -1,
                  C1 = -1,
                  C2 = -1,
                  K1 = -1,
                  K2 = -1,
                  K3 = -1,
                  K4 = -1,
                  K5 = -1,
                  impK1 = -1,
                  impK2 = -1;
   private final double poleRadius;

   //***************************************************************************
   AllpassMultipleFeedback(int stage, double k, Pole pole, double gainUnnorm, double bandwidthNorm)
   {
      super(Topology.AllpassTwoPoleMultipleFeedback, stage, pole);
      // poleRadius, gain and bandwidthFactor must be set before computeValues, which reads all
      // three.
      poleRadius = k * Math.sqrt(pole.real*pole.real + pole.imag*pole.imag);
      this.gain = gainUnnorm;
      // bandwidthFactor is stored multiplied by coefC, and the later formulas divide by coefC to
      // get bandwidthNorm back.
      this.bandwidthFactor = coefC * bandwidthNorm;
      // With no series arrays this takes the rounding branch of computeValues, so every field
      // holds a value after construction.
      computeValues(null, null, null);
   }

   //***************************************************************************
   public final boolean isInverting()
   {
      return true;
   }

   //***************************************************************************
   private double coefficientProduct()
   {
      return(K1 * K2 * impK1 * impK2);
   }

   //***************************************************************************
   final double getReferenceFreq()
   {
      // The product is K1*K2*C1*C2; for example, 5k, 20k and two 10 nF capacitors give 1e-8, whose
      // root 1e-4 yields about 1592 Hz.
      return(1.0/(2.0*Math.PI * Math.sqrt(coefficientProduct())));
   }

   //***************************************************************************
   private double computeGroupDelay()
   {
      double ab = coefficientProduct();
      double   b = K1 * (impK2+impK1);
      // b is the damping sum K1*(C1+C2), and a is b minus C2*K2*K4/K3, so the two coincide only
      // when that resistor term is zero.
      double   a = K1 * (impK1+impK2) - impK2 * K2 * K4 / K3;
      // numerator and denominator coefficients in powers of omega^2
      double num0 = b - a;
      double num1 = b*a*a + ab*a - b*b*a - b*ab;
      double num2 = ab*num1;
      double num3 = ab*ab*ab*num0;
      double den1 = a*a + b*b - ab*4.0;
      double den2 = (b*b - ab*2.0)*a*a + (ab*3.0 - b*b)*2.0*ab;
      double den3 = ab*ab*den1;
      double den4 = ab*ab*ab*ab;
      // The delay is evaluated at bandwidthFactor/coefC, the frequency that getInfoItems and
      // getParameters print next to it.
      double omega = 2.0*Math.PI * bandwidthFactor / coefC;
      double z     = omega * omega;

      // Both polynomials are in Horner form in z = omega squared: a cubic numerator over a quartic
      // denominator whose constant term is 1.
      return((((num3*z + num2)*z + num1)*z + num0) / ((((den4*z + den3)*z + den2)*z + den1)*z + 1.0));
   }

   //***************************************************************************
   public final double gainPartner(double omega)
   {
      return(gain * omega);
   }

   //***************************************************************************
   public final double gainError(double omega, double tolerance)
   {
      // Relative deviation of omega/tolerance from the gain; for example, gain 2, omega 5 and
      // tolerance 2 give (2.5 - 2)/2 = 0.25.
      return((omega / tolerance - gain) / gain);
   }

   //***************************************************************************
   public final void computeValues(double[] IDC, double[] E1, double[] E2)
   {
      int    i1;
      double R1v,
             R2v,
             error,
             minError,
             decade,
             qSquared = q * q,
             k3 = 2.0*q / poleRadius;

      C2 = toleranceStep(bandwidthFactor / coefC);

      // The E-series search runs only when both the capacitor and resistor series are given;
      // otherwise the ideal values are rounded one by one.
      if (E1 != null && IDC != null)
      {
         // scan the capacitor decade below the nominal C2 for the best matching R1/R2 pair
         decade = ESeries.decadeFactor(C2/10.0, IDC);
         i1 = ESeries.insertionIndex(C2/10.0/decade, IDC);

         // The insertion point can fall past the last series entry, so it wraps to the first entry
         // of the next decade.
         if (i1 >= IDC.length)
         {
            i1 -= IDC.length;
            decade *= 10.0;
         }

         minError = Double.MAX_VALUE;
         double[] rv1 = new double[2];
         double[] rv2 = new double[2];
         double Cv;
         // Cmax keeps the nominal C2 because the loop overwrites C2 with the best candidate; the
         // scan covers series capacitors from C2/10 up to, but not including, that nominal value.
         final double Cmax = C2;

         while ((Cv = IDC[i1]*decade) < Cmax)
         {
            // For example, q = 1, poleRadius = 1e4 and Cv = 10 nF give k3 = 2e-4, R2v = 20k and
            // R1v = 5k.
            R2v = k3 / Cv;
            R1v = R2v / (4.0*qSquared);

            // nearestNeighbours fills the array with up to two nearby series values and returns
            // how many; the nested do-while loops count down through every pairing of R1 and R2
            // candidates.
            int k = ESeries.nearestNeighbours(R1v, E1, rv1);
            int j = ESeries.nearestNeighbours(R2v, E1, rv2);

            do
            {
               double R1e = rv1[--k];
               int l = j;

               do
               {
                  double R2e = rv2[--l];

                  // The error is the sum of the two relative deviations; the strict comparison
                  // keeps the earlier, smaller capacitor when errors tie.
                  if ((error = Math.abs( R1e/R1v - 1.0 ) + Math.abs(R2e/R2v - 1.0)) < minError)
                  {
                     minError = error;
                     // Both capacitors take the exact series value Cv; R1 and R2 keep the ideal
                     // values for that Cv, and K1 and K2 keep the chosen series resistors.
                     impK1 = Cv;
                     C1    = Cv;
                     impK2 = Cv;
                     C2    = Cv;
                     R1    = R1v;
                     K1    = R1e;
                     R2    = R2v;
                     K2    = R2e;
                  }
               } while (l > 0);
            } while (k > 0);

            // Stepping past the last series entry moves to the start of the next decade.
            if (++i1 >= IDC.length)
            {
               i1 = 0;
               decade *= 10.0;
            }
         }

         // scan R4 from 10k to 100k for the best matching R3/R5 pair
         decade = ESeries.decadeFactor(10000.0, E1);
         i1 = ESeries.insertionIndex(10000.0 / decade, E1);

         if (i1 >= E1.length)
         {
            i1 -= E1.length;
            decade *= 10.0;
         }

         minError = Double.MAX_VALUE;
         double[] rv3 = new double[2];
         double[] rv4 = new double[2];
         double R4v;

         // R4 runs over series values from 10k up to below 100k and is used as it stands, while R3
         // and R5 are picked from their neighbours; for example, gain 2 and q = 0.5 at R4 = 10k
         // target R5 = 20k and R3 = 2.5k.
         while ((R4v = E1[i1]*decade) < 100000.0)
         {
            double R5v = R4v * gain;
            double R3v = R4v * qSquared;
            int k = ESeries.nearestNeighbours(R3v, E1, rv3);
            int j = ESeries.nearestNeighbours(R5v, E1, rv4);

            do
            {
               double R3e = rv3[--k];
               int l = j;

               do
               {
                  double R5e = rv4[--l];

                  if ((error = Math.abs( R3e/R3v - 1.0 ) + Math.abs(R5e/R5v - 1.0)) < minError)
                  {
                     minError = error;
                     K4 = R4v;
                     R4 = R4v;
                     R3 = R3v;
                     K3 = R3e;
                     R5 = R5v;
                     K5 = R5e;
                  }
               } while (l > 0);
            } while (k > 0);

            if (++i1 >= E1.length)
            {
               i1 = 0;
               decade *= 10.0;
            }
         }
      }
      else
      {
         // Here R4 is fixed at 10k, so for example gain 2 gives R5 = 20k, and q = 0.5 gives R3 =
         // 2.5k.
         C1 = C2;
         R2 = k3 / C2;
         R1 = R2 / (4.0*qSquared);
         R4 = 10000.0;
         R5 = R4 * gain;
         R3 = R4 * qSquared;
         // Each series field is the nearest series value to its own ideal value, picked without
         // regard to the others.
         impK1 = ESeries.roundNearest(C1, IDC);
         impK2 = ESeries.roundNearest(C2, IDC);
         K1    = ESeries.roundNearest(R1, E1);
         K2    = ESeries.roundNearest(R2, E1);
         K3    = ESeries.roundNearest(R3, E1);
         K4    = ESeries.roundNearest(R4, E1);
         K5    = ESeries.roundNearest(R5, E1);
      }
   }

   //***************************************************************************
   public final void computeComponentResponse(Component2[] varComponents, double[] IDC, double[] E1, double[] E2) throws FilterException
   {
      // Only R4 and R5 may vary, and any other name raises FilterException with that name; each
      // component's sensitivity becomes the new resistance.
      for (Component2 varComp: varComponents)
      {
         switch (varComp.name)
         {
            case "R4":
               R4 = varComp.sensitivity;
               break;
            case "R5":
               R5 = varComp.sensitivity;
               break;
            default:
               throw new FilterException(varComp.name);
         }
      }

      // R3 follows R4 by q² and is rounded, while R4 and R5 are used exactly, so getGain returns
      // R5/R4. If only R5 is listed, R4 keeps its previous value.
      R3 = R4 * (q*q);
      K4 = R4;
      K5 = R5;
      K3 = ESeries.roundNearest(R3, E1);
   }

   //***************************************************************************
   public final void computeParamResponse(String paramName, double paramValue, double[] IDC, double[] E1, double[] E2)
   {
      // Each case fixes one part and re-derives the rest so that R2 = 4q²·R1, C1 = C2, R2·C2 =
      // 2q/poleRadius, R3 = q²·R4 and R5 = gain·R4; for example, q = 1 and R1 = 5k give R2 = 20k.
      switch (paramName)
      {
         case "R1":
            R1 = paramValue;
            R2 = R1 * (4 * (q*q));
            C2 = 2.0 * q / (poleRadius * R2);
            C1 = C2;
            break;
         case "R2":
            R2 = paramValue;
            R1 = R2 / (4 * (q*q));
            C2 = 2.0 * q / (poleRadius * R2);
            C1 = C2;
            break;
         case "R3":
            R3 = paramValue;
            R4 = R3 / (q*q);
            R5 = R4 * gain;
            break;
         case "R4":
            R4 = paramValue;
            R5 = R4 * gain;
            R3 = R4 * (q*q);
            break;
         case "R5":
            R5 = paramValue;
            R4 = R5 / gain;
            R3 = R4 * (q*q);
            break;
         case "C1":
            C1 = paramValue;
            C2 = C1;
            R2 = 2.0*q / (poleRadius * C2);
            R1 = R2 / (4*(q*q));
            break;
         case "C2":
            C2 = paramValue;
            C1 = C2;
            R2 = 2.0*q / (poleRadius * C2);
            R1 = R2 / (4*(q*q));
            break;
         default:
            // An unknown name recomputes every value with plain rounding and returns before the
            // series assignments below.
            computeValues(null, null, null);
            return;
      }

      // The part that was set keeps its exact value, and so does its equal partner capacitor;
      // every other part is rounded to its series.
      impK1 =  paramName.startsWith("C") ? C1 : ESeries.roundNearest(C1, IDC);
      impK2 =  paramName.startsWith("C") ? C2 : ESeries.roundNearest(C2, IDC);
      K1 =  "R1".equals(paramName) ? R1 : ESeries.roundNearest(R1, E1);
      K2 =  "R2".equals(paramName) ? R2 : ESeries.roundNearest(R2, E1);
      K3 =  "R3".equals(paramName) ? R3 : ESeries.roundNearest(R3, E1);
      K4 =  "R4".equals(paramName) ? R4 : ESeries.roundNearest(R4, E1);
      K5 =  "R5".equals(paramName) ? R5 : ESeries.roundNearest(R5, E1);
   }

   //***************************************************************************
   public final ArrayList getParameters()
   {
      ArrayList params = new ArrayList();
      params.add(new Component2(this, 1, "C1", C1, impK1));
      params.add(new Component2(this, 1, "C2", C2, impK2));
      params.add(new Component2(this, 2, "R1", R1, K1));
      params.add(new Component2(this, 2, "R2", R2, K2));
      params.add(new Component2(this, 2, "R3", R3, K3));
      params.add(new Component2(this, 2, "R4", R4, K4));
      params.add(new Component2(this, 2, "R5", R5, K5));
      // Both amplifier rows carry the same gain-bandwidth product, using the same figure for the
      // ideal and the chosen value.
      double GBP = gbwProduct(gain, bandwidthFactor, q);
      params.add(new Component2(this, 4, "U1", GBP, GBP));
      params.add(new Component2(this, 4, "U2", GBP, GBP));
      params.add(new Component2(this, "Gain", describeSchematicGain()));
      // The frequency row reports getReferenceFreq, labelled with a 90-degree phase.
      params.add(new Component2(this, "Freq", Messages.format("FltSchAllpassFreq2", ValueFormat.formatFrequency(getReferenceFreq()), ValueFormat.formatDegrees(90.0))));
      double delay = computeGroupDelay();
      // fc is the same frequency computeGroupDelay uses, so the delay, the phase delay and the
      // frequency in this row all agree.
      double fc = bandwidthFactor / coefC;
      params.add(new Component2(this, "Delay", Messages.format("FltSchDelay3", ValueFormat.formatTime(delay),
                                                              ValueFormat.formatDegrees(ValueFormat.phaseDelay(fc, delay)), ValueFormat.formatFrequency(fc))));
      return(params);
   }

   //***************************************************************************
   public final Component2 findComponent(String compName)
   {
      switch (compName)
      {
         case "R1":
            return(new Component2(this, 2, compName, R1, K1));
         case "R2":
            return(new Component2(this, 2, compName, R2, K2));
         case "R3":
            return(new Component2(this, 2, compName, R3, K3));
         case "R4":
            return(new Component2(this, 2, compName, R4, K4));
         case "R5":
            return(new Component2(this, 2, compName, R5, K5));
         case "C1":
            return(new Component2(this, 1, compName, C1, impK1));
         case "C2":
            return(new Component2(this, 1, compName, C2, impK2));
         case "U1":
         case "U2":
            double GBP = gbwProduct(gain, bandwidthFactor, q);
            return(new Component2(this, 4, compName, GBP, GBP));
      }

      // Names outside C1, C2, R1 to R5, U1 and U2 yield null.
      return(null);
   }

   //***************************************************************************
   public final Component2[] getComponents()
   {
      // These are the same two resistors that computeComponentResponse accepts as variables.
      return(new Component2[]{new Component2(this, 2, "R4", R4, K4), new Component2(this, 2, "R5", R5, K5)});
   }

   //***************************************************************************
   public final double getGain()
   {
      // For example, K5 = 20k over K4 = 10k gives 2.
      return(K5 / K4);
   }

   //***************************************************************************
   public final ArrayList sampleResponse(double fLower, double fUpper, int n)
   {
      double omega;
      ArrayList points = new ArrayList();
      // capacitorFactor is the squared time constant T, diff is the damping sum, and g and k feed
      // the response numerator and the delay term.
      double resistorFactor = getGain(),
             capacitorFactor = K1 * K2 * impK2 * impK1,
             avgGroupDelay,
             diff = K1 * (impK2+impK1),
             g = (2.0*K1 - 1.0/(q*q)*K2) * impK2,
             k = (2.0*K1 - K4*K2 / K3) * impK2,
             h = k * k,
             diffSq = diff * diff;
      int logScale = 0;
      double ln = Math.log(2.0);

      // A negative count requests logarithmic spacing, so the bounds become base-2 logarithms; for
      // example, 10 Hz to 10 kHz spans about 3.32 to 13.29.
      if (n < 0)
      {
         logScale = 1;
         n *= -1;
         fUpper = Math.log(fUpper) / ln;
         fLower = Math.log(fLower) / ln;
      }

      // Both endpoints are included, giving n points spaced evenly in linear or log2 units.
      double fStep = (fUpper - fLower) / (n - 1), f;

      for (int i = 0; i < n; i++)
      {
         f = i*fStep + fLower;

         // Undoes the log2 mapping, since e raised to f·ln2 is 2 to the f.
         if (logScale != 0) f = Math.pow(Math.E, f*ln);

         omega    = 2.0*Math.PI * f;
         double wc = omega*omega * capacitorFactor;
         double z = 1.0 - wc;
         Complex sTmp = new Complex(z, omega * diff);
         // The response is -G(1 - ω²T - jωg) divided by (1 - ω²T + jω·diff).
         sTmp = Complex.divide(new Complex(-resistorFactor * z, -resistorFactor * omega * g), sTmp);
         // z is squared only after the response has used its unsquared value; the delay formula
         // below needs the square.
         z *= z;
         double avg = wc + 1.0;
         // The delay is the difference of the denominator term and the k term, each multiplied by
         // 1 + ω²T, then scaled by 1e6.
         avgGroupDelay = ((diff * avg)/(z + omega*omega * diffSq) - (k * avg)/(z + omega*omega * h)) * 1.0E6;
         points.add(new ResponsePoint(f, sTmp, avgGroupDelay));
      }

      // Only the first stage overwrites inputImpedance on every point with this magnitude.
      if (stage == 1)
      {
         // The magnitude is |K4(1 - ω²T) + jω·K4·diff| over |1 - ω²(K4+K1)C1C2K2 +
         // jω(K4+K1)(C1+C2)|; at ω = 0 it reduces to K4.
         double capR4  = capacitorFactor * K4,
                diffR4 = diff * K4,
                sumC   = (K4 + K1) * (impK1 + impK2),
                prodC  = (K4 + K1) * impK2 * impK1 * K2;

         for (Object sPoint: points)
         {
            ResponsePoint tmp = (ResponsePoint) sPoint;
            omega = tmp.frequency * 2.0*Math.PI;
            tmp.inputImpedance = Complex.divide(new Complex(K4 - omega*omega * capR4, omega * diffR4), new Complex(1.0 - prodC * (omega*omega), sumC * omega)).abs();
         }
      }

      return(points);
   }

   //***************************************************************************
   public final ArrayList stepResponse(double tMax)
   {
      double dt, t;
      ArrayList points = new ArrayList();
      double k = getGain(),
             tmp = K1 * K2 * impK1 * impK2,
             sum = K1 * (impK1+impK2),
             cf  = impK2 * K2 * K4 / K3 - sum,
             decay = sum * -0.5 / tmp,
             discr;

      // A discriminant of exactly zero means a repeated root, which uses the closed form with
      // t·e^(decay·t). The sum sum + cf equals C2·K2·K4/K3.
      if ((discr = sum*sum - tmp*4.0) == 0.0)
      {
         double coef = (sum + cf) / tmp;
         // Samples are spaced tMax/1000 apart, starting at t = 0 and stopping before tMax.
         dt = tMax / 1000.0;

         for (t = 0.0; t < tMax; t += dt)
         {
            points.add(new Pair(t, k * (coef * t * Math.exp(decay * t) - 1.0)));
         }

         return(points);
      }

      Complex root = Complex.sqrt(discr);
      Complex beta = Complex.divideReal(root, tmp * 2.0);
      // Otherwise the step is expressed through sinh(beta·t), with beta = sqrt(discr)/(2·tmp).
      Complex tCoef = Complex.scalarOver(k * 2.0 * (sum + cf), root);
      Complex sTmp;
      dt = tMax / 1000.0;

      for (t = 0.0; t < tMax; t += dt)
      {
         sTmp = Complex.scale(Math.exp(decay * t), Complex.multiply(tCoef, Complex.sinh(Complex.scale(t, beta))));
         // Subtracting k makes the response start at -k at t = 0, where sinh is zero; signedAbs of
         // the complex result is what gets stored.
         sTmp = new Complex(sTmp.re - k, sTmp.im);
         points.add(new Pair(t, sTmp.signedAbs()));
      }

      return(points);
   }

   //***************************************************************************
   public final ArrayList getInfoItems()
   {
      ArrayList params = super.getInfoItems();
      // Adds the 90-degree reference frequency and the delay at bandwidthFactor/coefC to the
      // parent's items.
      params.add(new LabeledValue(Messages.format("FltFreq1", ValueFormat.formatDegrees(90.0)), ValueFormat.formatFrequency(getReferenceFreq())));
      double delay = computeGroupDelay();
      params.add(new LabeledValue(Messages.format("FltDelay1", ValueFormat.formatFrequency(bandwidthFactor / coefC)),
                                  String.format("%s / %s", ValueFormat.formatTime(delay), ValueFormat.formatDegrees(ValueFormat.phaseDelay(bandwidthFactor / coefC, delay)))));
      return(params);
   }

   //***************************************************************************
   public final ArrayList buildSchematic()
   {
      return(SchematicElement.buildAllpassTwoPoleMultipleFeedback());
   }
}
