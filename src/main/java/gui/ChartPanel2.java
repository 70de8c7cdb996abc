/*
 * Draws a frequency sweep as four stacked panels: magnitude, phase, delay and impedance. All four
 * share one frequency axis, which can be linear or logarithmic, and the component adds scroll
 * bars, draggable dividers and a draggable frequency cursor. setSeries stores the sorted
 * SweepPoint list and calls initialize, which sets the axis limits through setLimits and
 * setDomain, places the cursor through setCursorValue (which reports to the host) and calls
 * computeRanges; computeRanges fills plottedValues and the full value ranges, and restoreView
 * copies those into the visible ranges and syncs both scroll bars. paintComponent rebuilds the
 * grid labels and per-point pixel positions only when needsRepaint is set or the size changed,
 * then draws from that cached state. Mouse handlers store the drag mode in the mouse cursor shape,
 * which mouseMoved sets and mouseDragged reads.
 */
package gui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import circuit.units.ValueFormat;

/**
 * The frequency response chart component containing 
 * all the functionalities associated with it.
 */
final class ChartPanel2 extends JComponent 
  implements AdjustmentListener, MouseListener, MouseMotionListener {
  
  /**
   * Localized strings resolved once when the class is loaded.
   */
  final static String[] axisLabels = {
    Messages.getString("Chart.LblGain"),  
    Messages.getString("Chart.LbldB")
  };
  
  /**
   * The pattern "0" prints whole numbers without a point, and the constructor raises the fraction
   * limit to four digits, so 2.5 prints as "2.5" and 90 as "90".
   */
  private final DecimalFormat valueFormat = new DecimalFormat("0");
  /**
   * One-pixel stroke with 2 px dashes and 2 px gaps, used for the vertical cursor line.
   */
  private final static BasicStroke dashStroke= new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[] {2f}, 0.0f);
  private Color backgroundColor = SystemColor.window;
  private Color cursorColor = SystemColor.controlText;
  private Color gridColor = SystemColor.controlShadow;
  private Color labelColor = SystemColor.controlText;
  /**
   * Curve colors indexed by curve number; setSeries copies only the first entry into seriesColors
   * because it shows one curve.
   */
  private Color[] palette = new Color[] {
      Color.BLUE, 
      new Color(0x80, 0, 0),
      new Color(0, 0x80, 0),
      new Color(0, 0, 0x80),
      new Color(0x80, 0x80, 0),
      new Color(0x80, 0, 0x80),
      new Color(0, 0x80, 0x80),
      new Color(0, 0, 0xff)
  };
  /**
   * The first curve is drawn with the wider stroke and any further curves with the narrower one,
   * in every panel.
   */
  private float primaryLineWidth=2.0f;
  private float secondaryLineWidth=1.0f;
  
  // cursor screen x position
  private int cursorX=0;
  // cursor frequency value
  private double cursorValue=0;
  /**
   * Pixel y positions of the three dividers between the four panels. The first paint sees
   * plotHeight 0 and replaces these with 50, 65 and 80 percent of the height, so these start
   * values are never drawn.
   */
  private int dividerTop=150;
  private int dividerMiddle=250;
  private int dividerBottom=350;
  private final JScrollBar verticalScroll;
  private final JScrollBar horizontalScroll;
  /**
   * Set while updateScrollBars calls setValues, so that the adjustment events those calls fire are
   * not taken as user scrolling that would rewrite the domain and view.
   */
  private boolean suppressScrollEvents = false;
  /**
   * Means the label list, pixelX and cursorX must be rebuilt on the next paint, not just redrawn.
   */
  private boolean needsRepaint=true;
  /**
   * Width and height of the plot area at the last rebuild, without the scroll bars; paint compares
   * them with the current size to detect a resize.
   */
  private int plotWidth=0;
  private int plotHeight=0;
  /**
   * Frequency domain currently shown, together with its natural logarithms; setDomain keeps each
   * pair in step, and the log values drive every mapping on the log scale.
   */
  private double domainMin=0;
  private double logDomainMin=0;
  private double domainMax=0;
  private double logDomainMax=0;
  /**
   * Visible range of the magnitude panel; the vertical scroll bar moves it inside
   * fullMin..fullMax.
   */
  private double viewMin=0;
  private double viewMax=0;
  private double phaseMin=0;
  private double phaseMax=0;
  private double delayMin=0;
  private double delayMax=0;
  private double impedanceMin=0;
  private double impedanceMax=0;
  /**
   * pressPoint is advanced on every right-button drag step, so each step scrolls by the movement
   * since the previous event.
   */
  private MouseEvent pressEvent=null;
  private Point pressPoint=null;
  /**
   * Receives the cursor frequency and the values of the point under the cursor.
   */
  private final ChartPanel host;
  /**
   * SweepRange entries, each a grid line with its label text and text position, rebuilt in
   * paintComponent and drawn on every paint.
   */
  private final ArrayList labels=new ArrayList();
  /**
   * Widens data ranges by 10 percent: values 0..10 have centre 5 and half-width 5, which becomes
   * 5.5, so the panel shows -0.5..10.5.
   */
  private final double limitFactor=1.1;
  /**
   * SweepPoint list in ascending frequency; the binary search in setCursorValue and the limits
   * taken from the first and last points depend on that order.
   */
  private ArrayList series = new ArrayList(0);
  private int seriesCount=0;
  /**
   * Divides amplitudes in gain and decibel modes; setSeries resets it to 1.
   */
  private double scaleFactor=1.0;
  private boolean linearScale=false;
  /**
   * Outer frequency bounds that zooming and horizontal scrolling may reach, with the margin added
   * by setLimits.
   */
  private double limitMin=0;
  private double limitMax=0;
  /**
   * Ranges computed by computeRanges from all data; restoreView copies them into the visible
   * ranges.
   */
  private double fullMin=0;
  private double fullMax=0;
  private double phaseFullMin=0;
  private double phaseFullMax=0;
  private double delayFullMin=0;
  private double delayFullMax=0;
  private double impedanceFullMin=0;
  private double impedanceFullMax=0;
  /**
   * Flat array in curve-major order: the value for curve i at point j is at index i * pointCount +
   * j.
   */
  private double[] plottedValues = new double[0];
  /**
   * Screen x of each sweep point, shared by all four panels and recomputed on rebuild.
   */
  private int[] pixelX = new int[0];
  private Color[] seriesColors = new Color[0];
  
  ChartPanel2(ChartPanel host) {
    this.host=host;
    // Must run before any labels are formatted, so the "0" pattern still shows up to four
    // decimals.
    valueFormat.setMaximumFractionDigits(4);
    this.verticalScroll = new JScrollBar(JScrollBar.VERTICAL);
    this.horizontalScroll = new JScrollBar(JScrollBar.HORIZONTAL);
    setPreferredSize(new Dimension(400, 200));    
    setMinimumSize(new Dimension(100, 100));   
    setLayout(new BorderLayout());
    add(verticalScroll, BorderLayout.EAST);
    add(horizontalScroll, BorderLayout.SOUTH);
    addMouseMotionListener(this);
    addMouseListener(this);
    // Runs with an empty series, so computeRanges finds no data and falls back to default ranges
    // such as -6..6 dB and -90..90 degrees. It also calls host.showFrequency, so the host must
    // accept calls while this component is still being built. The adjustment listeners are added
    // only afterwards.
    initialize(10.0, 100000.0, false, 1);
    horizontalScroll.setUnitIncrement(100);
    verticalScroll.setUnitIncrement(100);
    horizontalScroll.setBlockIncrement(500);
    verticalScroll.setBlockIncrement(500);
    verticalScroll.addAdjustmentListener(this);
    horizontalScroll.addAdjustmentListener(this);
  }
  
  /**
   * Sets the phase panel's value range
   * @param min the range minimum value
   * @param max the range maximum value
   */
  final void setPhaseRange(double min, double max) {
    // The half-width is scaled by limitFactor. restoreView and computeRanges overwrite these
    // values from phaseFullMin/Max.
    double a=0.5 * (min + max);
    double h=0.5 * (min - max) * limitFactor;
    this.phaseMin = a - h;
    this.phaseMax = a + h;
    this.needsRepaint=true;
    this.repaint();
  }
    
  /**
   * Updates the cursor position on the screen
   * @param value the cursor frequency value
   */
  private final void updateCursorX(double value) {
    // Pixels per unit of frequency, or per unit of ln frequency on the log scale. Example: log
    // domain 10..100000 on 400 px spans ln 10000 ≈ 9.21, giving about 43.4 px per unit, so a
    // cursor at 1000 lands at (ln 1000 − ln 10) × 43.4 ≈ 200 px.
    double m = this.linearScale ? 
        this.plotWidth / (this.domainMax - this.domainMin) :
        this.plotWidth / (this.logDomainMax - this.logDomainMin);
    double min = this.linearScale ? this.domainMin : this.logDomainMin;
    if (!this.linearScale)
      value = Math.log(value);
    
    // A frequency outside the domain gives x below 0 or above plotWidth; paintComponent then draws
    // an edge marker, and mouseMoved offers a grab zone at that edge.
    this.cursorX = (int) ((value - min) * m);
  }
  
  /**
   * Updates the scroll bars
   */
  private final void updateScrollBars() {
    // Both bars use a 0..10000 model, where value is the offset of the view and extent its share
    // of the full span.
    int value;
    int extent;
    // setValues fires adjustment events when the model changes, so the flag must be raised before
    // those calls and cleared only after both bars are set.
    this.suppressScrollEvents = true;
    
    // set y axis scroll bar
    value = (int) ((this.fullMax - this.viewMax) / (this.fullMax - this.fullMin) * 10000); 
    extent = (int) ((this.viewMax - this.viewMin) / (this.fullMax - this.fullMin) * 10000);
    this.verticalScroll.setValues(value, extent, 0, 10000);
    
    // set x axis scroll bar
    if(this.linearScale) {
      value = (int) ((this.domainMin - this.limitMin) / (this.limitMax - this.limitMin) * 10000);
      extent = (int) ((this.domainMax - this.domainMin) / (this.limitMax - this.limitMin) * 10000);
    } else {
      // On the log scale the offset is taken in ln units between the log limits; right after
      // setLimits the domain equals the limits, so value is 0 and extent about 10000.
      double min = this.limitMin > 0 ? Math.log(this.limitMin) : 0.01;
      double max = Math.log(this.limitMax);
      value = (int) ((this.logDomainMin - min) / (max - min) * 10000);
      extent = (int) ((this.logDomainMax - this.logDomainMin) / (max - min) * 10000);
    }
    this.horizontalScroll.setValues(value, extent, 0, 10000);
    
    // The domain may have changed, so the cursor's pixel position is recomputed from its
    // frequency.
    updateCursorX(this.cursorValue);
    this.suppressScrollEvents = false;
    this.needsRepaint = true;    
  }
  
  /**
   * Sets the x-axis range
   * @param min the range minimum value
   * @param max the range maximum value
   */
  private final void setDomain(double min, double max) {
    // Requests with min not below max are ignored and the previous domain stays. A non-positive
    // bound gets ln 0.01 as its log value, so the logarithm stays finite.
    if (min < max) {
      this.domainMin = min;
      this.logDomainMin = min > 0 ? Math.log(min) : Math.log(0.01);
      this.domainMax = max;
      this.logDomainMax = max > 0 ? Math.log(max) : Math.log(0.01);
    }
  }
  
  /**
   * Zooms the plot
   * @param factor the zoom factor
   */
  final void zoom(double factor) {
    // Linear zoom keeps the cursor frequency at the centre and divides the half-width by factor,
    // so a factor above 1 zooms in. Width lost at one limit is added to the other side. Example:
    // limits 0..100, domain 0..100, cursor 10, factor 2 gives h 25 and min -15; the 15 overflow
    // raises h to 40, so the domain becomes 0..50.
    if(this.linearScale) {
      double a=this.cursorValue;
      double h=0.5 * (this.domainMax - this.domainMin) / factor;
      double min;
      double max;
      if((min = a - h) < this.limitMin) {
        // The variable max temporarily holds how far min fell below the limit, and that overflow
        // is added to the half-width.
        max = this.limitMin - min;
        h += max;
        min = this.limitMin;
      }
      if((max = a + h) > this.limitMax) {
        min -= max - this.limitMax;
        min = Math.max(min, this.limitMin);
        max = this.limitMax;
      }
      setDomain(min, max);
    } else {
      double a = this.cursorValue;
      // On the log scale r is the ratio from the geometric centre to either edge, and the new
      // domain is cursor / h to cursor × h. Example: domain 10..1000 gives r 10; with cursor 100
      // and factor 2, h is 5, giving 20..500.
      double r = Math.sqrt(this.domainMax / this.domainMin);
      double h = r / factor;
      double min;
      double max;
      if ((min = a / h) < this.limitMin) {
        // Clamping min to the limit scales h by the same ratio, so the max/min ratio is kept.
        // Example: limit 10, cursor 20, h 10 gives min 2; h becomes 50, giving 10..1000.
        h = h * (this.limitMin / min);
        min = this.limitMin;
      }
      if ((max = a * h) > this.limitMax) {
        r = max / this.limitMax;
        min = Math.max(min / r, this.limitMin);
        max = this.limitMax;
      }
      setDomain(min, max);
    }
    // Scroll bars follow the new domain; updateScrollBars also marks the labels for rebuild.
    this.updateScrollBars();
    this.repaint();
  }
  
  /**
   * Restores the full value ranges of all panels
   */
  final void restoreView() {
    // Copies every full range into the visible ranges and resyncs the scroll bars. The horizontal
    // domain is left as it is.
    this.viewMin = this.fullMin;
    this.viewMax = this.fullMax;
    this.phaseMin = this.phaseFullMin;
    this.phaseMax = this.phaseFullMax;
    this.delayMin = this.delayFullMin;
    this.delayMax = this.delayFullMax;
    this.impedanceMin = this.impedanceFullMin;
    this.impedanceMax = this.impedanceFullMax;
    this.updateScrollBars();
    this.repaint();
  }
  
  /**
   * Sets the x-axis limits with a margin around the given frequencies
   */
  final void setLimits(double min, double max, boolean linear) {
    // On the log scale both ends get the same ratio margin, for example 10..100000 becomes about
    // 9.09..110000. On the linear scale the same absolute margin is added to max, for example
    // 100..1000 becomes about 90.9..1009.09. The domain is reset to the full limits, and callers
    // must repaint themselves.
    this.limitMin = min / this.limitFactor;
    if (linear) {
      this.limitMax = min + max - this.limitMin;
    } else {
      this.limitMax = max * this.limitFactor;
    }
    this.setDomain(this.limitMin, this.limitMax);
    this.needsRepaint = true;
  }
  
  final void setLinearScale(boolean selected) {
    this.linearScale = selected;
    final ArrayList series = this.series;
    // The series holds points sorted by frequency. Before any data only the choice is kept, and the
    // next series is drawn on that scale.
    if (series.isEmpty()) {
      return;
    }
    // New limits come from the first and last point, which the sorted order makes the lowest and
    // highest frequencies.
    this.setLimits(((SweepPoint) series.get(0)).frequency,
        ((SweepPoint) series.get(series.size() - 1)).frequency, selected);
    this.restoreView();
  }
  
  /**
   * Computes the plotted magnitude values and the value ranges of all panels
   * @param scale 0 for gain, 1 for decibels, 2 for unscaled values
   */
  final void computeRanges(int scale) {
    // Fills plottedValues for the given scale mode and recomputes the full ranges of all four
    // panels, then shows them through restoreView.
    final ArrayList series = this.series;
    final int size = series.size();
    final int seriesCount = this.seriesCount;
    final double scaleFactor=this.scaleFactor;
    final double[] values=new double[size * seriesCount];
    double maxAmp=Double.NEGATIVE_INFINITY;
    double minAmp=Double.POSITIVE_INFINITY;
    double maxPhase=Double.NEGATIVE_INFINITY;
    double minPhase=Double.POSITIVE_INFINITY;
    double maxDelay=Double.NEGATIVE_INFINITY;
    double minDelay=Double.POSITIVE_INFINITY;
    double maxImpedance=Double.NEGATIVE_INFINITY;
    double minImpedance=Double.POSITIVE_INFINITY;
    double v1;
    double v2;
    double x;
    // k runs on across curves, which produces the curve-major layout of plottedValues.
    for (int k=0, i=0; i<seriesCount; i++) {
      switch (scale) {
      case 0:
        for (int j = 0; j < size; j++) {
          x = ((SweepPoint) series.get(j)).amplitudes[i] / scaleFactor;
          maxAmp = Math.max(maxAmp, x);
          minAmp = Math.min(minAmp, x);
          values[k++] = x;
        }
        break;
      case 1:
        for (int j = 0; j < size; j++) {
          v1 = ((SweepPoint) series.get(j)).amplitudes[i];
          // Non-positive amplitudes have no decibel value, so they are plotted at -144 and kept
          // out of the range.
          if (v1 > 0.) {
            x =  ValueFormat.toDecibels(v1 / scaleFactor);
            maxAmp = Math.max(maxAmp, x);
            minAmp = Math.min(minAmp, x);
            values[k++] = x;
          } else {
            values[k++] = -144;
          }
        }
        break;
      case 2:
        for (int j = 0; j < size; j++) {
          x = ((SweepPoint) series.get(j)).amplitudes[i];
          maxAmp = Math.max(maxAmp, x);
          minAmp = Math.min(minAmp, x);
          values[k++] = x;
        }
        break;
      default:
        break;
      }
    }
    this.plottedValues=values;
    // Phase, delay and impedance ranges use the raw values of every curve at every point, with no
    // scale factor.
    for (int j = 0; j < size; j++) {
      final SweepPoint r=(SweepPoint)series.get(j);
      final double[] p=r.phases;
      final double[] d=r.delays;
      final double[] z=r.impedances;
      for (int i = 0; i < seriesCount; i++) {
        maxPhase= Math.max(maxPhase, p[i]);
        minPhase= Math.min(minPhase, p[i]);
        maxDelay= Math.max(maxDelay, d[i]);
        minDelay= Math.min(minDelay, d[i]);
        maxImpedance= Math.max(maxImpedance, z[i]);
        minImpedance= Math.min(minImpedance, z[i]);
      }
    }
    // If no magnitude was recorded (no points, or only non-positive amplitudes in dB mode), centre
    // and half-width are 0. Otherwise the half-width gets the 10 percent margin: gains 0.5..1.5
    // give centre 1 and half-width 0.55, so the range is 0.45..1.55.
    v1 = maxAmp == Double.NEGATIVE_INFINITY && minAmp == Double.POSITIVE_INFINITY ? 0.0 : 0.5 * (maxAmp + minAmp);
    v2 = maxAmp == Double.NEGATIVE_INFINITY && minAmp == Double.POSITIVE_INFINITY ? 0.0 : 0.5 * (maxAmp - minAmp) * this.limitFactor;
    this.fullMin = v1 - v2; 
    this.fullMax = v1 + v2;
    // A flat or empty range, with half-width under 0.01, gets fixed padding: ±1 for gain, ±6 for
    // dB and ±5 for raw values. For example, all gains equal to 1.0 show as 0..2.
    if (v2 < 0.01 && scale == 0)
      this.fullMin -= 1;
    if (v2 < 0.01 && scale == 0)
      this.fullMax += 1;
    if (v2< 0.01 && scale == 1)
      this.fullMin -= 6;
    if (v2< 0.01 && scale == 1)
      this.fullMax += 6;
    if (v2< 0.01 && scale == 2)
      this.fullMin -= 5;
    if (v2< 0.01 && scale == 2)
      this.fullMax += 5;
    
    v1 = maxPhase == Double.NEGATIVE_INFINITY && minPhase == Double.POSITIVE_INFINITY ? 0.0 : 0.5 * (maxPhase + minPhase);
    v2 = maxPhase == Double.NEGATIVE_INFINITY && minPhase == Double.POSITIVE_INFINITY ? 0.0 : 0.5 * (maxPhase - minPhase) * this.limitFactor;
    this.phaseFullMin = v1 - v2; 
    this.phaseFullMax = v1 + v2;
    // Flat phase data is padded by ±90 degrees, and flat delay and impedance data by ±0.1 each.
    if (v2 < 0.01) this.phaseFullMin -= 90;
    if (v2 < 0.01) this.phaseFullMax += 90;
     
    v1 = maxDelay == Double.NEGATIVE_INFINITY && minDelay == Double.POSITIVE_INFINITY ? 0.0 : 0.5 * (maxDelay + minDelay);
    v2 = maxDelay == Double.NEGATIVE_INFINITY && minDelay == Double.POSITIVE_INFINITY ? 0.0 : 0.5 * (maxDelay - minDelay) * this.limitFactor;
    this.delayFullMin = v1 - v2; 
    this.delayFullMax = v1 + v2;
    if (v2 < 0.01) this.delayFullMin -= 0.1;
    if (v2 < 0.01) this.delayFullMax += 0.1;
     
    v1 = maxImpedance == Double.NEGATIVE_INFINITY && minImpedance == Double.POSITIVE_INFINITY ? 0.0 : 0.5 * (maxImpedance + minImpedance);
    v2 = maxImpedance == Double.NEGATIVE_INFINITY && minImpedance == Double.POSITIVE_INFINITY ? 0.0 : 0.5 * (maxImpedance - minImpedance) * this.limitFactor;
    this.impedanceFullMin = v1 - v2; 
    this.impedanceFullMax = v1 + v2;
    if (v2 < 0.01) this.impedanceFullMin -= 0.1;
    if (v2 < 0.01) this.impedanceFullMax += 0.1;

    this.restoreView();
  }
  
  /**
   * Sets the cursor position to the specified position.
   * @param value the cursor frequency value
   */
  private final void setCursorValue(double value) {
    // Reports the frequency first, then the values of the sweep point at or just below it, once
    // per curve.
    this.cursorValue = value;
    this.host.showFrequency(value);
    if(this.series.size() > 0) {
      final List list = this.series;
      // binary search for the sweep point at or just below the frequency
      int low = 0;
      int high = list.size() - 1;
      int index;
      while (true) {
        // When there is no exact match, index encodes the insertion point as -(low + 1), as
        // Arrays.binarySearch does.
        if (low > high) {
          index = -(low + 1);
          break;
        }
        // The + binds tighter than >>>, so this is (low + high) >>> 1, and the unsigned shift
        // keeps the midpoint non-negative even if the sum overflows.
        int mid = low + high >>> 1;
        int compare = Double.compare(((SweepPoint) list.get(mid)).frequency, value);
        if (compare < 0) {
          low = mid + 1;
          continue;
        }
        if (compare <= 0) {
          index = mid;
          break;
        }
        high = mid - 1;
      }
      int point = index;
      // For a missed search point is the insertion point − 1, the last point below the frequency;
      // below the first point that is -1, so it is raised to 0. Example with points 10, 20, 30: 25
      // gives index -3 and point 1 (20), 5 gives point 0, and 40 gives point 2.
      if(index < 0 && (point = -point - 2) < 0)
        point += 1;
      SweepPoint s=(SweepPoint)this.series.get(point);
      final int seriesCount=this.seriesCount;
      for(int i = 0; i < seriesCount; i++) {
        this.host.showResults(s.amplitudes[i], s.phases[i], s.delays[i], s.impedances[i]);
      } 
    }    
  }
  
  /**
   * Reports the current cursor frequency and values to the host again, such as after the data have
   * changed.
   */
  final void refreshCursor() {
    this.setCursorValue(this.cursorValue);
  }
  
  private final void initialize(double min, double max, boolean linearScale, int scaleMode) {
    this.linearScale = linearScale;
    // The limits must be set first, because the centre frequency below is read from them.
    this.setLimits(min, max, linearScale);
    // The cursor starts at the arithmetic midpoint on a linear axis, or the geometric mean on a
    // log axis. Example: 10..100000 gives limits 9.09..110000, whose geometric mean is sqrt(1e6) =
    // 1000.
    final double frequency = linearScale ? 
      0.5 * (limitMax + limitMin) : Math.pow(Math.E, 0.5 * (logDomainMax + logDomainMin));
    this.setCursorValue(frequency);
    computeRanges(scaleMode);
  }
  
  /**
   * Sets the sweep data series for display
   * @param series the sweep points
   * @param scale the selected scale
   */
  final void setSeries(ArrayList series, int scale) {
    // An empty list is ignored and the previous data stay shown. The list is kept by reference, so
    // it must stay sorted by ascending frequency. The display is reset to one curve with the first
    // palette color, and the current linear or log choice is kept.
    int size=series.size();
    if(size > 0) {
      this.series = series;
      this.seriesCount=1;
      this.scaleFactor=1.0;
      this.seriesColors= Arrays.copyOf(this.palette, 1);
      double min=((SweepPoint)series.get(0)).frequency;
      double max=((SweepPoint)series.get(size-1)).frequency;
      this.initialize(min, max, this.linearScale, scale);
    }
  } 
 
  /**
   * Returns a grid step of 2, 5 or 10 times a power of ten that is at least h. Example: 0.37
   * normalizes to 3.7 with step 10 and returns 0.5; 250 gives 2.5 and returns 500; 6 returns 10. h
   * must be positive and finite for the two normalizing loops to end.
   */
  private final static double niceStep(final double h) {
    double h2=h;
    double step=1.0;
    while(h2 >= 10) {
      step /= 10;
      h2 /= 10;
    }
    while (h2 < 1) {
      step *= 10.0;
      h2 *= 10.0;
    }    
    if (h2 <= 5.0) {
      final int i = (int)(h2 + 1.0);
      return i >= 3 ? 5.0 / step : i / step;
    } else {
      return (int)(h2 + 5.0)/10*10 / step;
    }
  }
  
  /**
   * Builds the left-aligned value labels and grid lines of a panel
   */
  private final void buildAxisLabels(int y, int w, int h, double max, double min) {
    // fontH is half the font size; the smallest step is about one font height of pixels converted
    // to value units.
    final int fontH=getFont().getSize() >> 1;
    final int labelX=0 + (fontH >> 1);
    final double scale=h/(max - min);
    final double step=niceStep((fontH << 1) / scale);
    // Labels start at the largest step multiple not above max and go down while above min.
    // Example: 100 px for 0..10 with a 12 pt font gives scale 10 and step niceStep(1.2) = 2, so
    // labels 10, 8, 6, 4 and 2 are made. The do-while always makes at least one label.
    double v=step * Math.floor(max / step);
    final DecimalFormat df=valueFormat;
    final ArrayList axisLabels = labels;
    do {
      SweepRange label = new SweepRange();
      int ly = y + (int) ((max - v) * scale);
      // Grid line across the panel width at ly, with text at labelX and its baseline half a font
      // height below the line.
      label.setHorizontal(w, ly, df.format(v), labelX, ly + fontH);
      axisLabels.add(label);
    } while ((v -= step) > min);    
  }
  
  /**
   * Builds the right-aligned phase labels and grid lines
   */
  private final void buildPhaseLabels(Graphics g, int w, int y, int h, double max, double min) {
    final FontMetrics metrics=g.getFontMetrics();
    final int fontSize=getFont().getSize();
    final int fontH=fontSize >> 1;
    final double scale=h/(max - min);
    // Smallest label spacing in degrees, about two font heights of pixels.
    double range=(fontSize << 1) / scale;
    // the step is a multiple of 225 or 500 after normalizing the range to [100, 1000)
    final int unit=range * 4.0 > 22.5 ? 225 : 500;
    double factor=1.0;
    while (range >= 1000.0) {
      factor /= 10.0;
      range /= 10.0;
    }
    while (range < 100.0) {
      factor *= 10.0;
      range *= 10.0;
    }
    // The step is (⌊range/unit⌋ + 1) × unit, scaled back. Example: 60 px for -99..99 with a 12 pt
    // font gives range 79.2, unit 225, factor 10 and normalized range 792, so count is 4 and step
    // is 90, giving labels at 90, 0 and -90.
    int count=(int) range / unit;
    count++;
    final double step=count * unit / factor;
    double v=step * Math.floor(max / step);
    final int labelX=w - fontH;
    final DecimalFormat df=valueFormat;
    final ArrayList axisLabels = labels;
    do {
      SweepRange label = new SweepRange();
      int ly = y + (int) ((max - v) * scale);
      String text = df.format(v);
      // Text is right-aligned, ending half a font height before the right edge.
      label.setHorizontal(w, ly, text, labelX - metrics.stringWidth(text), ly + fontH);
      axisLabels.add(label);
    } while ((v -= step) > min);
  }
  
  /**
   * Builds the impedance labels and grid lines
   */
  private final void buildImpedanceLabels(int w, int y, int h, double max, double min) {
    // Same grid spacing and walk as buildAxisLabels, with values printed through formatResistance.
    final int fontH=getFont().getSize() >> 1;
    final int labelX=0 + (fontH >> 1);
    final double scale=h/(max - min);
    final double step=niceStep((fontH << 1) / scale);
    double v=step * Math.floor(max / step);
    final ArrayList axisLabels = labels;
    do {
      SweepRange label = new SweepRange();
      int ly = y + (int) ((max - v) * scale);
      label.setHorizontal(w, ly, ValueFormat.formatResistance(v), labelX, ly + fontH);
      axisLabels.add(label);
    } while ((v -= step) > min);
  }
  
  /**
   * Builds the frequency labels and vertical grid lines
   */
  private final void buildFrequencyLabels(Graphics g, ArrayList list, int w, int h) {
    final FontMetrics metrics=g.getFontMetrics();
    if (this.linearScale) {
      // Linear labels are at least twice the width of seven wide characters apart. They start at
      // the first step multiple at or above domainMin, are centred on their lines and sit half a
      // font size above the bottom.
      int labelY = h - (getFont().getSize() >> 1);
      int minWidth = metrics.stringWidth("XXXXXXX") << 1;
      double scale = w / (this.domainMax - this.domainMin);
      double step = niceStep(minWidth / scale);
      double v = step * Math.ceil(this.domainMin / step);
      do {
        SweepRange label = new SweepRange();
        int lx = 0 + (int) ((v - this.domainMin) * scale);
        String text = ValueFormat.formatFrequency(v);
        label.setVertical(lx, h, text, lx - (metrics.stringWidth(text) >> 1), labelY);
        list.add(label);
      } while ((v += step) < this.domainMax);
    } else {
      double scale = w / (this.logDomainMax - this.logDomainMin);
      int labelY = h - (getFont().getSize() >> 1);
      double start = this.domainMin > 0.0 ? this.domainMin : 0.01;
      // Largest power of ten not above start. The correction handles a rounded log10 that gives a
      // power above start.
      double decade = Math.pow(10.0, Math.floor(Math.log10(start)));
      if (decade > start) decade *= 0.1;
      double step = decade;
      // grid lines left until the next labeled decade
      int remaining = 9;
      double v;
      // Grid lines fall on multiples of the current decade, starting at the first multiple above
      // domainMin, and remaining is set to reach zero at the next power of ten. Example: domainMin
      // 9.09 gives decade 1 and n 9, so remaining is 1; the first line at 10 gets the label, then
      // lines follow every 10 up to 100.
      if ((v = this.domainMin) > step) {
        int n = (int) (v / step);
        remaining = 9 - n;
        remaining++;
        n++;
        v = step * n;
      } else if (v == step) {
        remaining++;
      }
      do {
        SweepRange label = new SweepRange();
        int lx = 0 + (int) ((Math.log(v) - this.logDomainMin) * scale);
        String text = "";
        // At each power of ten the text is set and the step grows tenfold; the other lines get
        // empty text.
        if (--remaining == 0) {
          step *= 10.0;
          remaining = 9;
          text = ValueFormat.formatFrequency(v);
        }
        label.setVertical(lx, h, text, lx - (metrics.stringWidth(text) >> 1), labelY);
        list.add(label);
      } while ((v += step) < this.domainMax);
    }
  }
  
  /**
   * Computes the screen x positions of the sweep points
   */
  private final int[] getPixelX(ArrayList series, int w) {
    // Uses the same mapping as updateCursorX. Points outside the domain get x beyond 0..w and are
    // removed by the panel clip.
    final int[] xv = new int[series.size()];
    final boolean linear = this.linearScale;
    final double scale = linear ? w / (this.domainMax - this.domainMin) : w / (this.logDomainMax - this.logDomainMin);
    final double min = linear ? this.domainMin : this.logDomainMin;
    for (int i = 0; i < xv.length; i++) {
      double f = ((SweepPoint) series.get(i)).frequency;
      if (!linear) f = Math.log(f);
      xv[i] = 0 + (int) ((f - min) * scale);
    }
    return xv;
  }
  
  /**
   * Draws each curve top-down with phaseMax at y. Callers reach this only when seriesCount > 0,
   * which setSeries sets only for a nonempty list, so index 0 exists.
   */
  private final void drawPhasePanel(Graphics2D g, int y, int h, int[] xv) {
    final ArrayList series = this.series;
    final int size = series.size();
    final double max = this.phaseMax;
    final double scale= h / Math.abs(max - this.phaseMin);
    final int seriesCount=this.seriesCount;
    for (int n=0; n<seriesCount; n++) {
      if (n==0) g.setStroke(new BasicStroke(this.primaryLineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      else g.setStroke(new BasicStroke(this.secondaryLineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g.setColor(seriesColors[n]);
      int v1=y - (int) ((((SweepPoint) series.get(0)).phases[n] - max) * scale);
      int v2=v1;
      int v3=v1;
      int x2;
      int y2;
      int xPrev=xv[0];
      int yPrev=v1;
      for (int i = 1; i < size; i++) {
        x2 = xv[i];
        y2 = y - (int) ((((SweepPoint) series.get(i)).phases[n] - max) * scale);
        // Points in one pixel column are merged: v2 and v3 track the smallest and largest y there,
        // and one vertical line covers that span when the column changes. The segment to the next
        // column starts from the first y seen in the column.
        if (x2 != xPrev) {
          if (v2!=v3) g.drawLine(xPrev, v2, xPrev, v3);
          g.drawLine(xPrev, yPrev, x2, y2);
          xPrev = x2;
          v2 = y2;
          v3 = y2;
          yPrev = y2;
        } else {
          if (v3 < y2) v3 = y2;
          if (v2 > y2) v2 = y2;
        }
      } 
    }
  }
  
  /**
   * Uses the same column merging as drawPhasePanel, scaled to the visible delay range.
   */
  private final void drawDelayPanel(Graphics2D g, int y, int h, int[] xv) {
    final ArrayList series=this.series;
    final int size=series.size();
    final double max=this.delayMax;
    final double scale= h / Math.abs(max - this.delayMin);
    final int seriesCount=this.seriesCount;
    for (int n=0; n<seriesCount; n++) {
      if (n==0) g.setStroke(new BasicStroke(this.primaryLineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      else g.setStroke(new BasicStroke(this.secondaryLineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g.setColor(this.seriesColors[n]);
      int v1=y - (int) ((((SweepPoint)series.get(0)).delays[n] - max) * scale);
      int v2=v1;
      int v3=v1;
      int x2;
      int y2;
      int xPrev=xv[0];
      int yPrev=v1;
      for (int i = 1; i < size; i++) {
        x2=xv[i];
        y2 = y - (int) ((((SweepPoint)series.get(i)).delays[n] - max) * scale);
        if (x2 != xPrev) {
          if (v2 != v3) g.drawLine(xPrev, v2, xPrev, v3);
          g.drawLine(xPrev, yPrev, x2, y2);
          xPrev = x2;
          v2 = y2;
          v3 = y2;
          yPrev = y2;
        } else {
          if (v3 < y2) v3 = y2;
          if (v2 > y2) v2 = y2;
        }
      } 
    }
  }
  
  /**
   * Uses the same column merging as drawPhasePanel, scaled to the visible impedance range.
   */
  private final void drawImpedancePanel(Graphics2D g, int y, int h, int[] xv) {
    final ArrayList series=this.series;
    final int size=series.size();
    final double max=this.impedanceMax;
    final double scale= h / Math.abs(max - this.impedanceMin);
    final int seriesCount=this.seriesCount;
    for (int n=0; n<seriesCount; n++) {
      if (n==0) g.setStroke(new BasicStroke(this.primaryLineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      else g.setStroke(new BasicStroke(this.secondaryLineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g.setColor(this.seriesColors[n]);
      int v1=y - (int) ((((SweepPoint) series.get(0)).impedances[n] - max) * scale);
      int v2=v1;
      int v3=v1;
      int x2;
      int y2;
      int xPrev=xv[0];
      int yPrev=v1;
      for (int i = 1; i < size; i++) {
        x2 = xv[i];
        y2 = y - (int) ((((SweepPoint)series.get(i)).impedances[n] - max) * scale);
        if (x2 != xPrev) {
          if (v2 != v3) g.drawLine(xPrev, v2, xPrev, v3);
          g.drawLine(xPrev, yPrev, x2, y2);
          xPrev = x2;
          v2 = y2;
          v3 = y2;
          yPrev = y2;
        } else {
          if (v3 < y2) v3 = y2;
          if (v2 > y2) v2 = y2;
        }
      } 
    }
  }
  
  @Override
  public final void paintComponent(Graphics g) {
    
    final Graphics2D g2 = (Graphics2D) g;
    int x;
    int y;
    int h;
    // The scroll bars take the right and bottom strips, so the plot gets the rest.
    int w = getWidth() - verticalScroll.getWidth();
    int height = getHeight() - horizontalScroll.getHeight();
    
    if (needsRepaint || plotWidth != w || plotHeight != height) {
      // Dividers keep their relative heights on resize: dividerTop 200 at height 400 becomes 300
      // at height 600. The first paint sees plotHeight 0 and uses 50, 65 and 80 percent.
      if (plotHeight > 12) {      
        // keep the dividers at the same relative heights
        dividerTop = (int) ((float) dividerTop / plotHeight * height);
        dividerMiddle = (int) ((float) dividerMiddle / plotHeight * height);
        dividerBottom = (int) ((float) dividerBottom / plotHeight * height);
      } else { 
        dividerTop = (int) (height * 0.50F);
        dividerMiddle = (int) (height * 0.65F);
        dividerBottom = (int) (height * 0.80F);
      }
      plotWidth = w;
      plotHeight = height;
      labels.clear();
      // 1st panel magnitude values
      y = 0;
      // Each divider takes a 6 px strip, so a panel starts 3 px below the divider above it and
      // ends 3 px above the one below; the last panel runs to the bottom.
      h = dividerTop - 3;
      buildAxisLabels(y, w, h, viewMax, viewMin);
      // 2nd panel phase values
      y = dividerTop + 3;
      h = (dividerMiddle - dividerTop) - 6;
      buildPhaseLabels(g, w, y, h, phaseMax, phaseMin);
      // 3rd panel delay values
      y = dividerMiddle + 3;
      h = (dividerBottom - dividerMiddle) - 6;      
      buildAxisLabels(y, w, h, delayMax, this.delayMin);
      // 4th panel impedance values
      y = dividerBottom + 3;
      h = height - y;
      buildImpedanceLabels(w, y, h, impedanceMax, this.impedanceMin);
      // Frequency grid lines are vertical and span the full height.
      buildFrequencyLabels(g, this.labels, w, height);
      this.pixelX = getPixelX(this.series, w);
      this.updateCursorX(this.cursorValue);
      this.needsRepaint = false;
    }
    
    g2.setColor(backgroundColor);
    g2.fillRect(0, 0, w, height);
    // Saved so the stroke can be restored after the dashed cursor line.
    Stroke os = g2.getStroke();
    
    // draw plot grid
    g2.setColor(gridColor);
    SweepRange line;
    final int labelCount=this.labels.size();
    // All grid lines are drawn before any text, so no line crosses a label.
    for(int i = 0; i < labelCount; i++) {
      line = (SweepRange)this.labels.get(i);
      g.drawLine(line.x1, line.y1, line.x2, line.y2);
    }
    g2.setColor(labelColor);
    for(int i = 0; i < labelCount; i++) {
      line = (SweepRange)this.labels.get(i);
      g.drawString(line.text, line.textX, line.textY);
    }
    
    //draw the chart line graphics
    if(this.seriesCount > 0) {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      int[] xv = this.pixelX;

      //draw the magnitude plot
      x=0;
      y=0;
      int v2;
      int v3;
      h=dividerTop - 3;
      // Each panel is clipped, so points outside its visible range do not draw into its
      // neighbours.
      g2.setClip(x, y, this.plotWidth, h);
      double max=this.viewMax;
      double[] values=this.plottedValues;
      // Points per curve. k runs through plottedValues without resetting, and the outer loop ends
      // once every value has been drawn.
      final int seriesLen=this.plottedValues.length/this.seriesCount;
      int k=0;
      double scale=h/(max-this.viewMin);
      for (int n=0; k<values.length; n++) {
        if (n==0) g2.setStroke(new BasicStroke(this.primaryLineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        else g2.setStroke(new BasicStroke(this.secondaryLineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.setColor(seriesColors[n]);
        int v1=0 - (int)((values[k++] - max) * scale);
        v2=v1;
        v3=v1;
        int xPrev=xv[0];
        int yPrev=v1;
        for (int i = 1; i < seriesLen; i++) {
          x = xv[i];
          y = 0 - (int) ((values[k] - max) * scale);
          if (x != xPrev) {
            if (v2 != v3) g2.drawLine(xPrev, v2, xPrev, v3);
            g2.drawLine(xPrev, yPrev, x, y);
            xPrev = x;
            yPrev = y;
            v2 = y;
            v3 = y;
          } else {
            if (v3 < y) v3 = y;
            if (v2 > y) v2 = y;
          }
          k++;
        } 
      } 

      //draw the phase plot
      x=0;
      y=dividerTop+3;
      h=(dividerMiddle-dividerTop)-6;
      g.setClip(x, y, this.plotWidth, h);      
      drawPhasePanel(g2, y, h, xv);
      
      //draw the delay plot
      x=0;
      y=dividerMiddle+3;
      h=(dividerBottom-dividerMiddle)-6;
      g.setClip(x, y, this.plotWidth, h);
      drawDelayPanel(g2, y, h, xv);
      
      //draw the impedance plot
      x=0;
      y=dividerBottom+3;
      h=height-y;
      g.setClip(x, y, this.plotWidth, h);
      drawImpedancePanel(g2, y, h, xv);
      
      // The clip is cleared so the cursor and dividers can cover the whole area.
      g.setClip(null);
      
    } 
    
    // draw cursor line
    g2.setStroke(dashStroke);
    g2.setColor(cursorColor);
    x=this.cursorX;
    y=0;
    h=height;
    // A cursor beyond an edge is shown as two overlapping circles at that edge, which mouseMoved
    // treats as a grab zone.
    if(x > w) {
      g2.drawOval(w-10, y, 10, 10);
      g2.drawOval(w-10-5, y, 10, 10);
    } else if(x < 0) {
      g2.drawOval(0, y, 10, 10);
      g2.drawOval(5, y, 10, 10);
    } else {
      g2.setStroke(dashStroke);
      g2.drawLine(x, y, x, h);
      g2.setStroke(os);
      g2.drawOval(x-5, y, 10, 10);
    }
      
    // paint splitter controls
    
    h=dividerTop;
    // Each divider is a 6 px control-coloured band with a 1 px highlight line near its top and a 2
    // px shadow at its bottom.
    g2.setColor(SystemColor.control);
    g2.fillRect(0, h-3, w, 6);
    g2.setColor(SystemColor.controlLtHighlight);
    g2.fillRect(0, h-3+1, w, 1);
    g2.setColor(SystemColor.controlDkShadow);
    g2.fillRect(0, h+3-1, w, 2);
    h=dividerMiddle;
    g2.setColor(SystemColor.control);
    g2.fillRect(0, h-3, w, 6);
    g2.setColor(SystemColor.controlLtHighlight);
    g2.fillRect(0, h-3+1, w, 1);
    g2.setColor(SystemColor.controlDkShadow);
    g2.fillRect(0, h+3-1, w, 2);
    h=dividerBottom;
    g2.setColor(SystemColor.control);
    g2.fillRect(0, h-3, w, 6);
    g2.setColor(SystemColor.controlLtHighlight);
    g2.fillRect(0, h-3+1, w, 1);
    g2.setColor(SystemColor.controlDkShadow);
    g2.fillRect(0, h+3-1, w, 2);
  }
  
  /**
   * Performs the scroll
   */
  @Override
  public final void adjustmentValueChanged(AdjustmentEvent event) {
    // Ignores changes while the thumb is being dragged, so the view moves on release, and ignores
    // changes caused by updateScrollBars.
    if (event.getValueIsAdjusting() | this.suppressScrollEvents)
      return;
    Object source = event.getSource();
    if(source == this.horizontalScroll) {
      if(this.linearScale){
        final double h=this.domainMax - this.domainMin;
        // Inverts the updateScrollBars mapping and keeps the current width.
        double a=this.limitMin + (this.limitMax - this.limitMin) * event.getValue() / 10000.0;
        setDomain(a, a + h);
      } else {
        // Keeps the max/min ratio and places the lower edge at exp of the ln position. Example:
        // limits 9.09..110000 and value 5000 give a lower edge of about exp(6.91) ≈ 1000.
        final double h=this.domainMax / this.domainMin;
        final double a = this.limitMin > 0 ? Math.log(this.limitMin) : 0.01;
        final double b = (Math.log(this.limitMax) - a) / 10000.0;
        double min = Math.pow(Math.E, event.getValue() * b + a);
        double max = min * h;
        setDomain(min, max);
      }
      updateCursorX(this.cursorValue);
    } else if(source == this.verticalScroll) {
      double h = this.viewMax - this.viewMin;
      // Only the magnitude panel scrolls vertically, keeping its height; viewMax is measured down
      // from fullMax as in updateScrollBars.
      double a = this.fullMax - (this.fullMax - this.fullMin) * event.getValue() / 10000.0;
      this.viewMax = a;
      this.viewMin = a - h;
    }
    this.needsRepaint = true;
    this.repaint();
  }
  
  @Override
  public final void mouseClicked(MouseEvent event) {
    
  }
  
  @Override
  public final void mousePressed(MouseEvent event) {
    this.pressEvent = event;
    this.pressPoint = event.getPoint();
    // A hand cursor marks right-button panning; the left-button modes depend on the shape set by
    // mouseMoved.
    if(SwingUtilities.isRightMouseButton(event))
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); 
  }
  
  @Override
  public final void mouseReleased(MouseEvent event) {
    this.pressEvent = null;
    this.pressPoint = null;
    
  }
  
  @Override
  public final void mouseEntered(MouseEvent event) {
    
  }
  
  @Override
  public final void mouseExited(MouseEvent event) {
    
  }
   
  @Override
  public final void mouseMoved(MouseEvent event) {
    // Each divider gets its own cursor shape when the pointer is within 2 px of it. mouseDragged
    // reads that shape to decide which divider to move, and dividers are checked before the
    // frequency cursor.
    if (Math.abs(event.getY() - this.dividerTop) < 3) {
      setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
      return;
    }
    if (Math.abs(event.getY() - this.dividerMiddle) < 3) {
      setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
      return;
    }
    if (Math.abs(event.getY() - this.dividerBottom) < 3) {
      setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
      return;
    }
    // The frequency cursor can be grabbed within 3 px of its line, or within 7 px of the edge
    // where its off-screen marker is drawn.
    if(this.cursorX < 0) {
      if (Math.abs(event.getX()) < 8) {
        setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        return;
      }
    } else if(this.cursorX > this.plotWidth) { 
      if (Math.abs(event.getX() - plotWidth) < 8) {
        setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        return;
      }
    } else if (Math.abs(event.getX() - this.cursorX) < 4) {
      setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
      return;
    }
    if (getCursor().getType() != Cursor.DEFAULT_CURSOR)
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
    
  @Override
  public final void mouseDragged(MouseEvent event) {
    // Drags with no recorded press are ignored. The left-button test reads the press event, so the
    // mode is fixed when the button goes down.
    if (pressEvent == null) return;
    if (SwingUtilities.isLeftMouseButton(pressEvent)) {
      if (getCursor().getType() == Cursor.N_RESIZE_CURSOR) {
        int i = event.getY();
        // The top divider stays between 50 and plotHeight − 150, and the dividers below it are
        // pushed down to keep 50 px panels. Example at height 400: it can move within 50..250.
        if (i < 50) i = 50;
        if (i > plotHeight - 150) i = plotHeight - 150;
        dividerTop = i;
        if (dividerMiddle - dividerTop < 50) {
          dividerMiddle = dividerTop + 50;
          if (dividerBottom - dividerMiddle < 50)
            dividerBottom = dividerMiddle + 50;
        } 
        needsRepaint = true;
        repaint();
      } else if (getCursor().getType() == Cursor.NE_RESIZE_CURSOR) {
        int i = event.getY();
        // The middle divider stays between 100 and plotHeight − 100 and pushes the top one up or
        // the bottom one down to keep 50 px gaps.
        if (i < 100) i = 100;
        if (i > plotHeight - 100) i = plotHeight - 100;
        dividerMiddle = i;
        if (dividerMiddle - dividerTop < 50) dividerTop = dividerMiddle - 50;
        if (dividerBottom - dividerMiddle < 50)
          dividerBottom = dividerMiddle + 50;
        needsRepaint = true;
        repaint();
      } else if (getCursor().getType() == Cursor.S_RESIZE_CURSOR) {
        int i = event.getY();
        // The bottom divider stays between 150 and plotHeight − 50 and pushes the dividers above
        // it up to keep 50 px gaps.
        if (i < 150) i = 150;
        if (i > plotHeight - 50) i = plotHeight - 50;
        dividerBottom = i;
        if (dividerBottom - dividerMiddle < 50)
          dividerMiddle = dividerBottom - 50;
        if (dividerMiddle - dividerTop < 50)
          dividerTop = dividerMiddle - 50;
        needsRepaint = true;
        repaint();      
      } else if (getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
        int w = this.plotWidth;
        int x = event.getX();
        double freq;
        if (x < 0) x = 0;
        // The pixel is clamped into the plot and mapped back to a frequency, which inverts
        // updateCursorX. Example: log domain 10..100000 on 400 px with x 200 gives exp(ln 10 +
        // 4.6) ≈ 1000.
        if (x >= w) x = w - 1;        
        this.cursorX = x;
        if(this.linearScale)
          freq = x * ((this.domainMax - this.domainMin) / w) + domainMin;
        else
          freq = Math.pow(Math.E, x * ((this.logDomainMax - this.logDomainMin) / w) + this.logDomainMin);
        this.setCursorValue(freq);
        repaint();
      }
    } else if (SwingUtilities.isRightMouseButton(event)) {
      // Scroll units per pixel, e.g. extent 5000 over 250 px gives 20; the move is rounded to whole
      // units. Setting the value fires adjustmentValueChanged, which moves the view. The model
      // limits the upper end, and 0 is enforced here.
      double step=(double)this.verticalScroll.getVisibleAmount()/plotHeight;
      int value=this.verticalScroll.getValue() + (int)Math.round((this.pressPoint.y-event.getY()) * step);
      this.verticalScroll.setValue(Math.max(value,0));
      step=(double)this.horizontalScroll.getVisibleAmount()/this.plotWidth;
      value=this.horizontalScroll.getValue() + (int)Math.round((this.pressPoint.x-event.getX()) * step);
      this.horizontalScroll.setValue(Math.max(value,0));
      // The reference point moves with the pointer, so the next drag event scrolls only by the new
      // movement.
      this.pressPoint = event.getPoint();
    }
  }

}
