/*
 * Builds circuit schematics for a set of filter and amplifier circuits from drawing elements that
 * can be shifted, measured and drawn. Each part is a static array of Line and Ellipse elements in
 * its own local coordinates. A build method places those arrays at absolute points by wrapping
 * them in Composite objects, then adds Line wires, Junction dots and Composite text entries, and
 * returns them all in a new raw ArrayList. Wires meet parts only because each placement point plus
 * the symbol's local lead coordinates lands on a wire end, so moving a part means moving its wires
 * and junctions with it. The three abstract methods give every subclass the same calls for moving,
 * widening a Bounds and drawing at an offset and scale.
 */
package circuit.schematic;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * Base class for the elements that make up a circuit schematic. Also holds
 * the element symbols and the predefined schematics built from them.
 */
public abstract class SchematicElement 
{
		/**
		 * Color(int) reads the value as packed RGB and makes an opaque colour. This is the one
		 * public colour; the rest are package-private or private.
		 */
		public static final Color backgroundColor = new Color(0xfffaf8);	
		/**
		 * A per-instance colour that starts as black for every element. It is package-private, so
		 * classes in this package can read or replace it. The symbol Lines below do not use it;
		 * they pass leadColor, bodyColor or darkRed to their constructors.
		 */
		Color color = Color.BLACK;
		/**
		 * The symbol arrays further down name this and the other colours in their static
		 * initializers. Java rejects a forward reference by simple name in such an initializer, so
		 * these colour declarations must stay above the arrays that use them.
		 */
		private static final Color leadColor = Color.BLACK;
		/**
		 * Every symbol draws its body in this colour and its connecting leads in leadColor.
		 */
		static final Color bodyColor = Color.blue;	
		static final Color darkBlue = new Color(0x000080);		
		/**
		 * Used only by the two ground symbols. Grounds are therefore drawn in their own colour,
		 * apart from component bodies in bodyColor and leads in leadColor.
		 */
		private static final Color darkRed = new Color(0x800000);	
	
	/** Moves the schematic element right by dx. */
	public abstract void shiftX(float dx);
	
	/** Widens the box so that it holds the schematic element. */
	public abstract void extendBounds(Bounds bounds);
	
	/** Draw the schematic element. */
	public abstract void draw(Graphics2D g, float x, float y, float scale);
	
	/** Returns a predefined schematic. */
	public static final ArrayList buildLowpassTwoPoleRlc()
	{ 
		// Each call builds a new list and new Line, Junction and Composite objects. The symbol
		// arrays are the same objects in every call. R1 at x 75 spans 50 to 150, because
		// resistorSymbol runs from -25 to 75. L1 at x 175 spans 150 to 300, because
		// inductorSymbol's leads reach from -25 to 125. R1's right end therefore meets L1's left
		// end with no wire, and L1's right end is the node junction at (300,175).
		ArrayList schematic = new ArrayList();

		// Components
		schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 20, 0, -35));	
		// resistorSymbolAlt runs along y from -75 to 25 around its point. At (425,150) its leads
		// end at y 175, on the output wire, and at y 75, where the second ground is placed.
		schematic.add(new Composite(425, 150, resistorSymbolAlt, "R2", 20, -30, 20, -50));
		// The four Ellipse arguments, 12.5 to 87.5 and 25 apart, all lie between the inner lead
		// ends at 0 and 100. Moving an Ellipse out of that range would leave a gap or an overlap
		// against a lead.
		schematic.add(new Composite(175, 175, inductorSymbol, "L1", 0, 20, 0, -30));	
		// capacitorSymbolAlt spans y -50 to 25 around its point. At (300,125) its upper lead ends
		// at 150, where the output wire starts, and its lower lead ends at 75, on the ground
		// below.
		schematic.add(new Composite(300, 125, capacitorSymbolAlt, "C1", 25, -10, 25, -30));	
		// A ground starts its lead at its own point and extends toward smaller y, down to a
		// triangle tip 50 lower. Each ground is therefore placed exactly on a lead end: here C1's
		// end at (300,75), and next R2's end at (425,75).
		schematic.add(new Composite(300, 75, groundSymbol));	
		schematic.add(new Composite(425, 75, groundSymbol));
		
		// Wires
		schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
		// Starts at C1's upper end (300,150), turns at the node (300,175) and runs to the output
		// end at 475, passing R2's upper end at 425. The two junctions mark x 300 and x 425, the
		// points where another conductor joins this wire.
		schematic.add(new Line(new float[]{300, 300, 475}, new float[]{150, 175, 175}));
		
		// Junctions
		schematic.add(new Junction(300, 175));
		schematic.add(new Junction(425, 175));
		
		// Names and values
		schematic.add(new Composite(50, -25, "Gain"));
		schematic.add(new Composite(50, -50, "Freq"));
		schematic.add(new Composite(50, -75, "Q"));
		schematic.add(new Composite(50, -100, "Freq3"));

		return schematic;
	}
	
	/** Returns a predefined schematic. */
	public static final ArrayList buildLowpassOnePoleNonInvertingWithGain()
	{ 
		// opAmpSymbol's inputs lead in from x -50 at y -25 and y -75, and its output lead ends at
		// (150,-50). At (250,250) that puts the inputs at (200,225) and (200,175) and the output
		// at (400,200). A vertical stroke crosses only the y -75 bar, so the cross-marked (plus)
		// input is the one at y 175, fed by R1 through the wire from 150 to 200.
		ArrayList schematic = new ArrayList();
	
		// Components
		schematic.add(new Composite(250, 250, opAmpSymbol, "U1", 40, -10, "OpAmp", 40, -100));	
		schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 20, 0, -35));
		// R2 spans x 100 to 200 along y 275. Its left end takes the sideways ground, and its right
		// end is the junction (200,275) on the wire from the bar-marked input.
		schematic.add(new Composite(125, 275, resistorSymbol, "R2", 0, 20, 0, -35));
		schematic.add(new Composite(325, 275, resistorSymbol, "R3", 0, 20, 0, -35));
		// C1 at (175,150) reaches y 175 and y 100. Its upper end lands on the R1 wire at the
		// junction (175,175), and its lower end lands on the ground at (175,100).
		schematic.add(new Composite(175, 150, capacitorSymbolAlt, "C1", 25, -10, 25, -30));	
		schematic.add(new Composite(175, 100, groundSymbol));
		// groundSymbolAlt's lead runs from x -25 to 0. At x 100 it starts at 75 and ends on R2's
		// left end at 100.
		schematic.add(new Composite(100, 275, groundSymbolAlt));
		
		// Wires
		schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
		schematic.add(new Line(new float[]{150, 200}, new float[]{175, 175}));
		// Runs from the bar-marked input end (200,225) to y 275, passing R2's right end at 200,
		// then right to R3's left end at 325 - 25 = 300.
		schematic.add(new Line(new float[]{200, 200, 300}, new float[]{225, 275, 275}));
		// R3's right end (325 + 75 = 400) goes from y 275 to y 175 and then out to 450. On the way
		// it crosses y 200, where the op-amp output lead ends, and the junction at (400,200) marks
		// that point.
		schematic.add(new Line(new float[]{400, 400, 450}, new float[]{275, 175, 175}));
		
		// Junctions
		schematic.add(new Junction(175, 175));
		schematic.add(new Junction(200, 275));
		schematic.add(new Junction(400, 200));
		
		// Names and values
		schematic.add(new Composite(50, 0, "Gain"));
		schematic.add(new Composite(50, -25, "Freq"));
	
		return schematic;
	}
	
	/** Returns a predefined schematic. */
	public static final ArrayList buildLowpassOnePoleNonInverting()
	{ 
		// Same parts and positions as buildLowpassOnePoleNonInvertingWithGain, with two
		// differences. The op-amp label offsets are 50 instead of 40, and R2, R3, the sideways
		// ground and the junction at (200,275) are left out.
		ArrayList schematic = new ArrayList();
		
		// Components
		schematic.add(new Composite(250, 250, opAmpSymbol, "U1", 50, -10, "OpAmp", 50, -100));	
		schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 20, 0, -35));
		schematic.add(new Composite(175, 150, capacitorSymbolAlt, "C1", 25, -10, 25, -30));	
		schematic.add(new Composite(175, 100, groundSymbol));	
	
		// Wires
		schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
		schematic.add(new Line(new float[]{150, 200}, new float[]{175, 175}));
		// A single wire stands in for the R2/R3 path of buildLowpassOnePoleNonInvertingWithGain. It has five points and
		// four segments and passes the output height y 200, where the junction below is placed.
		schematic.add(new Line(new float[]{200, 200, 400, 400, 450}, new float[]{225, 275, 275, 175, 175}));
		
		// Junctions
		schematic.add(new Junction(175, 175));
		schematic.add(new Junction(400, 200));
		
		// Names and values
		schematic.add(new Composite(50, 0, "Gain"));
		schematic.add(new Composite(50, -25, "Freq"));
	
		return schematic;
	}
	// Op-Amp
	private static final SchematicElement[] opAmpSymbol = {
		new Line(bodyColor, new float[]{0, 0, 100, 0}, new float[]{0, -100, -50, 0}),
		new Line(bodyColor, new float[]{10, 25}, new float[]{-25, -25}),		
		new Line(bodyColor, new float[]{10, 25}, new float[]{-75, -75}),
		new Line(bodyColor, new float[]{17, 17}, new float[]{-67, -83}),
		new Line(leadColor, new float[]{-50, 0}, new float[]{-25, -25}),
		new Line(leadColor, new float[]{-50, 0}, new float[]{-75, -75}),
		new Line(leadColor, new float[]{100, 150}, new float[]{-50, -50}),
	};
	// Op-Amp with swapped input signs
	private static final SchematicElement[] opAmpSymbolAlt = {
		new Line(bodyColor, new float[]{0, 0, 100, 0}, new float[]{0, -100, -50, 0}),
		new Line(bodyColor, new float[]{10, 25}, new float[]{-25, -25}),		
		new Line(bodyColor, new float[]{17, 17}, new float[]{-17, -33}),
		new Line(bodyColor, new float[]{10, 25}, new float[]{-75, -75}),
		new Line(leadColor, new float[]{-50, 0}, new float[]{-25, -25}),
		new Line(leadColor, new float[]{-50, 0}, new float[]{-75, -75}),
		new Line(leadColor, new float[]{100, 150}, new float[]{-50, -50}),
	};
	
	/** Returns a predefined schematic. */
	public static final ArrayList buildLowpassOnePoleInverting()
	{ 
		// The op-amp at (200,200) has its bar-marked input end at (150,175), its cross-marked
		// input end at (150,125) and its output end at (350,150). Those points are 200 - 50 across
		// and 200 - 25, 200 - 75 and 200 - 50 along y.
		ArrayList schematic = new ArrayList();
		
		// Components
		schematic.add(new Composite(200, 200, opAmpSymbol, "U1", 40, -10, "OpAmp", 40, -100));	
		// R1 spans 50 to 150 along y 175, so its right end is also where the bar-marked input lead
		// starts. No wire is needed between them.
		schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 20, 0, -35));
		schematic.add(new Composite(175, 275, resistorSymbol, "R2", 0, 20, 0, -35));
		schematic.add(new Composite(300, 225, capacitorSymbol, "C1", 0, 25, -25, -40));	
		// The ground at (150,125) sits on the start of the cross-marked input lead, so that input
		// connects straight to it.
		schematic.add(new Composite(150, 125, groundSymbol));		
		
		// Wires
		schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
		// Joins the input node (150,175) to R2's left end (175 - 25 = 150) at y 275. The junction
		// at (150,225) is where the C1 branch leaves this wire.
		schematic.add(new Line(new float[]{150, 150}, new float[]{175, 275}));
		schematic.add(new Line(new float[]{150, 275}, new float[]{225, 225}));
		// R2's right end (250,275) goes across to x 350 and then to the output lead end (350,150).
		// On the way it passes C1's right end (300 + 50 = 350) at y 225 and the output tap at y
		// 175, hence the junctions at those two points.
		schematic.add(new Line(new float[]{250, 350, 350}, new float[]{275, 275, 150}));
		schematic.add(new Line(new float[]{350, 400}, new float[]{175, 175}));
		
		// Junctions
		schematic.add(new Junction(150, 175));
		schematic.add(new Junction(150, 225));
		schematic.add(new Junction(350, 225));
		schematic.add(new Junction(350, 175));
		
		// Names and values
		schematic.add(new Composite(50, 25, "Gain"));
		schematic.add(new Composite(50, 0, "Freq"));
	
		return schematic;
	}
	// Resistors
	private static final SchematicElement[] resistorSymbol = {
		new Line(bodyColor, new float[]{0, 0, 50, 50, 0}, new float[]{-12, 12, 12, -12, -12}),
		new Line(leadColor, new float[]{-25, 0}, new float[]{0, 0}),		
		new Line(leadColor, new float[]{50, 75}, new float[]{0, 0})
	};
	/**
	 * The vertical resistor: its body spans x -12 to 12 and y -50 to 0, and its leads run from y 0
	 * to 25 and from -50 to -75. The part is 100 high from -75 to 25. For example, at (175,150)
	 * its ends are at y 175 and y 75.
	 */
	private static final SchematicElement[] resistorSymbolAlt = {
		new Line(bodyColor, new float[]{12, -12, -12, 12, 12}, new float[]{-50, -50, 0, 0, -50}),
		new Line(leadColor, new float[]{0, 0}, new float[]{25, 0}),		
		new Line(leadColor, new float[]{0, 0}, new float[]{-50, -75}),
	};
	
	// Capacitors
	private static final SchematicElement[] capacitorSymbol = {		
		new Line(bodyColor, new float[]{0, 7}, new float[]{0, 0}),	
		new Line(bodyColor, new float[]{18, 25}, new float[]{0, 0}),
		new Line(bodyColor, new float[]{7, 7}, new float[]{20, -20}),
		new Line(bodyColor, new float[]{18, 18}, new float[]{20, -20}),		
		new Line(leadColor, new float[]{-25, 0}, new float[]{0, 0}),		
		new Line(leadColor, new float[]{25, 50}, new float[]{0, 0})		
	};
	/**
	 * The vertical capacitor: its two plates lie along y -7 and y -18 from x -20 to 20, joined to
	 * leads running from y 0 to 25 and from -25 to -50. The part is 75 high, so at (175,150) its
	 * ends are at y 175 and y 100.
	 */
	private static final SchematicElement[] capacitorSymbolAlt = {
		new Line(bodyColor, new float[]{0, 0}, new float[]{0, -7}),
		new Line(bodyColor, new float[]{0, 0}, new float[]{-18, -25}),		
		new Line(bodyColor, new float[]{-20, 20}, new float[]{-7, -7}),
		new Line(bodyColor, new float[]{-20, 20}, new float[]{-18, -18}),
		new Line(leadColor, new float[]{0, 0}, new float[]{25, 0}),		
		new Line(leadColor, new float[]{0, 0}, new float[]{-25, -50}),		
	};	
	
	// Inductor
	private static final SchematicElement[] inductorSymbol = {		
		new Ellipse(12.5f),		
		new Ellipse(37.5f),
		new Ellipse(62.5f),
		new Ellipse(87.5f),
		new Line(leadColor, new float[]{-25, 0}, new float[]{0, 0}),		
		new Line(leadColor, new float[]{100, 125}, new float[]{0, 0})		
	};
		
	//  Ground
	private static final SchematicElement[] groundSymbol = {
		new Line(darkRed, new float[]{0, 0}, new float[]{0, -25}),
		new Line(darkRed, new float[]{-25, 25, 0, -25}, new float[]{-25, -25, -50, -25}),
	};
	/**
	 * The sideways ground: a lead along y 0 from x -25 to 0, and a triangle with corners (-25,25),
	 * (-25,-25) and (-50,0) whose tip points toward smaller x. groundSymbol is the same shape
	 * turned, with its lead running from y 0 to -25 and its tip at (0,-50).
	 */
	private static final SchematicElement[] groundSymbolAlt = {
		new Line(darkRed, new float[]{-25, 0}, new float[]{0, 0}),
		new Line(darkRed, new float[]{-25, -25, -50, -25}, new float[]{25, -25, 0, 25}),
	};
	
	/** Returns a predefined schematic. */
	public static final ArrayList buildHighpassOnePoleNonInvertingWithGain()
	{ 
		// Laid out as buildLowpassOnePoleNonInvertingWithGain with C1 and R1 trading places. The
		// capacitor lies in the input path from 50 to 125, and the resistor stands at (175,150).
		// resistorSymbolAlt reaches 75 below its point where capacitorSymbolAlt reaches 50, so the
		// ground moves from y 100 to y 75.
		ArrayList schematic = new ArrayList();
	
		// Components
		schematic.add(new Composite(250, 250, opAmpSymbol, "U1", 40, -10, "OpAmp", 40, -100));	
		// capacitorSymbol's leads reach from x -25 to 50, so at x 75 it spans 50 to 125. That is
		// why the next wire starts at 125 rather than 150.
		schematic.add(new Composite(75, 175, capacitorSymbol, "C1", 0, 25, -10, -40));	
		schematic.add(new Composite(175, 150, resistorSymbolAlt, "R1", 20, -30, 20, -50));
		schematic.add(new Composite(125, 275, resistorSymbol, "R2", 0, 20, 0, -35));
		schematic.add(new Composite(325, 275, resistorSymbol, "R3", 0, 20, 0, -35));
		schematic.add(new Composite(175, 75, groundSymbol));	
		schematic.add(new Composite(100, 275, groundSymbolAlt));
			
		// Wires
		schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
		// Runs from C1's right end to the cross-marked input end (200,175), passing R1's upper end
		// at x 175, where the junction is.
		schematic.add(new Line(new float[]{125, 200}, new float[]{175, 175}));
		// Same routing as buildLowpassOnePoleNonInvertingWithGain: from the input at (200,225) to
		// R3's left end at 300.
		schematic.add(new Line(new float[]{200, 200, 300}, new float[]{225, 275, 275}));
		schematic.add(new Line(new float[]{400, 400, 450}, new float[]{275, 175, 175}));
		
		// Junctions
		schematic.add(new Junction(175, 175));
		schematic.add(new Junction(200, 275));
		schematic.add(new Junction(400, 200));
			
		// Names and values
		schematic.add(new Composite(50, -25, "Gain"));
		schematic.add(new Composite(50, -50, "Freq"));
	
		return schematic;
	}
	
	/** Returns a predefined schematic. */
	public static final ArrayList buildHighpassOnePoleNonInverting()
	{ 
		// Same as buildHighpassOnePoleNonInvertingWithGain without R2, R3, the sideways ground and
		// the junction at (200,275). The five-point wire takes their place.
		ArrayList schematic = new ArrayList();
	
		// Components
		schematic.add(new Composite(250, 250, opAmpSymbol, "U1", 40, -10, "OpAmp", 40, -100));	
		schematic.add(new Composite(75, 175, capacitorSymbol, "C1", 0, 25, -10, -40));	
		schematic.add(new Composite(175, 150, resistorSymbolAlt, "R1", 20, -30, 20, -50));
		schematic.add(new Composite(175, 75, groundSymbol));	
			
		// Wires
		schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
		schematic.add(new Line(new float[]{125, 200}, new float[]{175, 175}));
		// One wire replaces the R2/R3 path, as in buildLowpassOnePoleNonInverting.
		schematic.add(new Line(new float[]{200, 200, 400, 400, 450}, new float[]{225, 275, 275, 175, 175}));
		
		// Junctions
		schematic.add(new Junction(175, 175));
		schematic.add(new Junction(400, 200));
			
		// Names and values
		schematic.add(new Composite(50, -25, "Gain"));
		schematic.add(new Composite(50, -50, "Freq"));
	
		return schematic;
	}
	
	/** Returns a predefined schematic. */
	public static final ArrayList buildHighpassOnePoleInverting()
	{ 
		// The op-amp at (275,200) puts the bar-marked input end at (225,175), the cross-marked one
		// at (225,125) and the output end at (425,150). C1 spans 50 to 125 and R1 spans 125 to
		// 225, so the input chain reaches the bar-marked input with no extra wire, and the ground
		// at (225,125) sits on the other input end.
		ArrayList schematic = new ArrayList();
	
		// Components
		schematic.add(new Composite(275, 200, opAmpSymbol, "U1", 40, -10, "OpAmp", 40, -100));	
		schematic.add(new Composite(150, 175, resistorSymbol, "R1", 0, 20, 0, -35));
		schematic.add(new Composite(350, 225, resistorSymbol, "R2", 0, 20, 0, -35));
		schematic.add(new Composite(75, 175, capacitorSymbol, "C1", 0, 25, -10, -40));	
		schematic.add(new Composite(225, 125, groundSymbol));	
			
		// Wires
		schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
		// From the bar-marked input (225,175) the wire goes to y 225 and right to R2's left end at
		// 350 - 25 = 325. R2 then spans to 425.
		schematic.add(new Line(new float[]{225, 225, 325}, new float[]{175, 225, 225}));
		// Takes R2's right end (425,225) to the output lead end (425,150), passing y 175, where
		// the output wire leaves and the junction is placed.
		schematic.add(new Line(new float[]{425, 425}, new float[]{225, 150}));
		schematic.add(new Line(new float[]{425, 475}, new float[]{175, 175}));	
	
		// Junctions
		schematic.add(new Junction(225, 175));
		schematic.add(new Junction(425, 175));	
		
		// Names and values
		schematic.add(new Composite(50, 25, "Gain"));
		schematic.add(new Composite(50, 0, "Freq"));
	
		return schematic;
	}
	
	// Fully differential amplifier
	private static final SchematicElement[] fdaSymbol = {
		new Line(bodyColor, new float[]{0, 0, 100, 0}, new float[]{0, -100, -50, 0}),
		new Line(bodyColor, new float[]{10, 25}, new float[]{-25, -25}),		
		new Line(bodyColor, new float[]{10, 25}, new float[]{-75, -75}),
		new Line(bodyColor, new float[]{17, 17}, new float[]{-67, -83}),
		new Ellipse(),
		new Line(leadColor, new float[]{-50, 0}, new float[]{-25, -25}),
		new Line(leadColor, new float[]{-50, 0}, new float[]{-75, -75}),
		new Line(leadColor, new float[]{50, 100}, new float[]{-25, -25}),
		new Line(leadColor, new float[]{50, 100}, new float[]{-75, -75}),
	};
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildAllpassOnePole()
		{ 
			// The op-amp at (225,250) has its bar-marked input end at (175,225), its cross-marked
			// one at (175,175) and its output end at (375,200). C1 spans 50 to 125, R2 spans 75 to
			// 175 and R3 spans 275 to 375. The vertical R1 at (150,150) reaches from y 175 to the
			// ground at 75.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(225, 250, opAmpSymbol, "U1", 50, -100, "OpAmp", 50, -125));	
			schematic.add(new Composite(75, 175, capacitorSymbol, "C1", 0, -40, -10, -60));	
			schematic.add(new Composite(150, 150, resistorSymbolAlt, "R1", 20, -30, 20, -50));
			schematic.add(new Composite(100, 275, resistorSymbol, "R2", 0, -35, 0, -55));
			schematic.add(new Composite(300, 275, resistorSymbol, "R3", 0, -35, 0, -55));
			schematic.add(new Composite(150, 75, groundSymbol));		
			// One wire carries the input to C1's left end at 50 and, after the turn at (50,175),
			// to R2's left end at 75 along y 275. The junction at (50,175) marks the split.
			schematic.add(new Line(new float[]{0, 50, 50, 75}, new float[]{175, 175, 275, 275}));
			schematic.add(new Line(new float[]{125, 175}, new float[]{175, 175}));
			// Joins the bar-marked input (175,225) to the node of R2's right end (175) and R3's
			// left end (300 - 25 = 275) along y 275.
			schematic.add(new Line(new float[]{175, 175, 275}, new float[]{225, 275, 275}));
			// R3's right end (375,275) goes to y 175 and out to 425, crossing y 200, where the
			// output lead ends and the junction sits.
			schematic.add(new Line(new float[]{375, 375, 425}, new float[]{275, 175, 175}));
			schematic.add(new Junction(50, 175));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(175, 275));
			schematic.add(new Junction(375, 200));
			
			// Names and values
			schematic.add(new Composite(25, 0, "Gain"));
			schematic.add(new Composite(25, -25, "Delay"));
		
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildLowpassOnePoleFullyDiff()
		{ 
			// fdaSymbol has the opAmpSymbol triangle, whose upper edge is at y -25 and lower edge
			// at y -75 where x is 50. Its two output leads start at x 50 on exactly those rows, so
			// they begin on the outline. At (325,300) the inputs end at (275,275) bar-marked and
			// (275,225) cross-marked, and the outputs run from 375 to 425 along y 275 and y 225.
			ArrayList schematic = new ArrayList();
			
			// Components
			schematic.add(new Composite(325, 300, fdaSymbol, "U1", 40, -10, "FDA", 40, -110));	
			schematic.add(new Composite(75, 275, resistorSymbol, "R1", 0, 20, 0, -35));
			// Each label appears twice, once for the y 275 row and once for the y 200 row, so the
			// two halves carry matching names.
			schematic.add(new Composite(75, 200, resistorSymbol, "R1", 0, 20, 0, -35));
			schematic.add(new Composite(175, 350, resistorSymbolAlt, "R2", 20, -20, 20, -40));
			schematic.add(new Composite(175, 175, resistorSymbolAlt, "R2", 20, -5, 20, -25));
			schematic.add(new Composite(275, 350, capacitorSymbolAlt, "C1", 25, -10, 25, -30));	
			schematic.add(new Composite(275, 150, capacitorSymbolAlt, "C1", 25, -10, 25, -30));
			schematic.add(new Line(new float[]{0, 50}, new float[]{275, 275}));
			schematic.add(new Line(new float[]{0, 50}, new float[]{200, 200}));
			// The upper R1's right end (150,275) runs to the bar-marked input (275,275) and on to
			// the upper C1's lower end at 350 - 50 = 300.
			schematic.add(new Line(new float[]{150, 275, 275}, new float[]{275, 275, 300}));
			schematic.add(new Line(new float[]{150, 275}, new float[]{200, 200}));
			// Joins the lower C1's upper end (150 + 25 = 175) to the cross-marked input (275,225),
			// passing the lower R1 wire's end at (275,200).
			schematic.add(new Line(new float[]{275, 275}, new float[]{175, 225}));
			// Feedback from the upper R2's far end (350 + 25 = 375) goes right to x 425, then to y
			// 275 on the upper output lead, then out to 475.
			schematic.add(new Line(new float[]{175, 425, 425, 475}, new float[]{375, 375, 275, 275}));
			// From the lower R2's end (175 - 75 = 100) along y 100, past the lower C1's end at
			// 275, to x 425 and the lower output lead end at y 225. The separate wire at y 200
			// then taps this vertical for the second output.
			schematic.add(new Line(new float[]{175, 425, 425}, new float[]{100, 100, 225}));
			schematic.add(new Line(new float[]{425, 475}, new float[]{200, 200}));
			schematic.add(new Junction(175, 275));
			schematic.add(new Junction(175, 200));
			schematic.add(new Junction(275, 375));
			schematic.add(new Junction(275, 275));
			schematic.add(new Junction(275, 200));
			schematic.add(new Junction(275, 100));
			schematic.add(new Junction(425, 275));
			schematic.add(new Junction(425, 200));
		
			// Names and values
			schematic.add(new Composite(50, 50, "Gain"));
			schematic.add(new Composite(50, 25, "Freq"));
		
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildHighpassOnePoleFullyDiff()
		{ 
			// Same op-amp placement and feedback routing as buildLowpassOnePoleFullyDiff. Here the
			// input pairs are C1 (50 to 125) followed by R1 (125 to 225), and the R2 pair stands
			// at x 250, with ends at y 375 and 275 above and at 200 and 100 below.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(325, 300, fdaSymbol, "U1", 40, -10, "FDA", 40, -110));	
			schematic.add(new Composite(75, 275, capacitorSymbol, "C1", 0, 50, -10, 30));	
			schematic.add(new Composite(75, 200, capacitorSymbol, "C1", 0, -40, -10, -60));
			schematic.add(new Composite(150, 275, resistorSymbol, "R1", 0, 20, 0, -35));
			schematic.add(new Composite(150, 200, resistorSymbol, "R1", 0, 20, 0, -35));
			schematic.add(new Composite(250, 350, resistorSymbolAlt, "R2", 20, -10, 20, -30));
			schematic.add(new Composite(250, 175, resistorSymbolAlt, "R2", 20, -30, 20, -50));
			schematic.add(new Line(new float[]{0, 50}, new float[]{275, 275}));
			schematic.add(new Line(new float[]{0, 50}, new float[]{200, 200}));
			schematic.add(new Line(new float[]{225, 275}, new float[]{275, 275}));
			// The lower R1's right end (150 + 75 = 225) runs right and turns to the cross-marked
			// input at (275,225). The upper R1 wire ends directly on the bar-marked input at
			// (275,275).
			schematic.add(new Line(new float[]{225, 275, 275}, new float[]{200, 200, 225}));
			schematic.add(new Line(new float[]{250, 425, 425, 475}, new float[]{375, 375, 275, 275}));
			schematic.add(new Line(new float[]{250, 425, 425}, new float[]{100, 100, 225}));
			schematic.add(new Line(new float[]{425, 475}, new float[]{200, 200}));
			schematic.add(new Junction(250, 275));
			schematic.add(new Junction(250, 200));
			schematic.add(new Junction(425, 275));
			schematic.add(new Junction(425, 200));
		
			// Names and values
			schematic.add(new Composite(50, 50, "Gain"));
			schematic.add(new Composite(50, 25, "Freq"));
		
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildLowpassTwoPoleMultipleFeedback()
		{ 
			// The op-amp at (350,200) has its bar-marked input end at (300,175), its cross-marked
			// one at (300,125) and its output end at (500,150). R1 spans 50 to 150 and R3 spans
			// 200 to 300, so R3 ends on the bar-marked input.
			ArrayList schematic = new ArrayList();
			
			// Components
			schematic.add(new Composite(350, 200, opAmpSymbol, "U1", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 20, 0, -35));	
			schematic.add(new Composite(175, 250, resistorSymbolAlt, "R2", 20, -10, 20, -30));
			schematic.add(new Composite(225, 175, resistorSymbol, "R3", 0, 20, 0, -35));	
			// C1 at (175,150) reaches from the input node at y 175 to the ground at y 100. The
			// second vertical capacitor, C2 at (300,250), spans y 275 to 200.
			schematic.add(new Composite(175, 150, capacitorSymbolAlt, "C1", 25, -30, 25, -50));
			schematic.add(new Composite(300, 250, capacitorSymbolAlt, "C2", 25, -10, 25, -30));
			schematic.add(new Composite(175, 100, groundSymbol));		
			schematic.add(new Composite(300, 100, groundSymbol));		
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{150, 200}, new float[]{175, 175}));
			// Ties the cross-marked input end (300,125) to the ground 25 lower at (300,100).
			schematic.add(new Line(new float[]{300, 300}, new float[]{125, 100}));
			schematic.add(new Line(new float[]{300, 300}, new float[]{200, 175}));
			// Feedback starts at R2's upper end (250 + 25 = 275), runs along y 275 past C2's upper
			// end at 300 to x 500, then goes to the output lead end (500,150). The output wire
			// leaves this vertical at y 175.
			schematic.add(new Line(new float[]{175, 500, 500}, new float[]{275, 275, 150}));
			schematic.add(new Line(new float[]{500, 550}, new float[]{175, 175}));
			schematic.add(new Junction(175, 175));
			schematic.add(new Junction(300, 275));
			schematic.add(new Junction(300, 175));
			schematic.add(new Junction(500, 175));
			
			// Names and values
			schematic.add(new Composite(50, 0, "Gain"));
			schematic.add(new Composite(50, -25, "Freq"));
			schematic.add(new Composite(50, -50, "Q"));
			schematic.add(new Composite(50, -75, "Freq3"));
			
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildHighpassTwoPoleMultipleFeedback()
		{ 
			// The op-amp at (325,200) has its bar-marked input end at (275,175), its cross-marked
			// one at (275,125) and its output end at (475,150). C1 spans 50 to 125 and C3 spans
			// 175 to 250. R1 at (150,150) reaches its ground at y 75.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(325, 200, opAmpSymbol, "U1", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(75, 175, capacitorSymbol, "C1", 0, 50, -10, 30));	
			schematic.add(new Composite(150, 250, capacitorSymbolAlt, "C2", 25, 0, 25, -20));
			schematic.add(new Composite(200, 175, capacitorSymbol, "C3", 0, 30, 0, -40));	
			schematic.add(new Composite(150, 150, resistorSymbolAlt, "R1", 20, -40, 20, -60));
			schematic.add(new Composite(275, 250, resistorSymbolAlt, "R2", 20, -10, 20, -30));
			schematic.add(new Composite(150, 75, groundSymbol));		
			schematic.add(new Composite(275, 75, groundSymbol));		
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{125, 175}, new float[]{175, 175}));
			// Carries C2's lower end (250 - 50 = 200) to the C1/C3 node at (150,175), which R1's
			// upper end also touches.
			schematic.add(new Line(new float[]{150, 150}, new float[]{200, 175}));
			// Ties the cross-marked input end (275,125) to the ground at (275,75), 50 lower.
			schematic.add(new Line(new float[]{275, 275}, new float[]{125, 75}));
			schematic.add(new Line(new float[]{250, 275}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{150, 475, 475}, new float[]{275, 275, 150}));
			schematic.add(new Line(new float[]{475, 525}, new float[]{175, 175}));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(275, 275));
			schematic.add(new Junction(275, 175));
			schematic.add(new Junction(475, 175));
			
			// Names and values
			schematic.add(new Composite(50, -25, "Gain"));
			schematic.add(new Composite(50, -50, "Freq"));
			schematic.add(new Composite(50, -75, "Q"));
			schematic.add(new Composite(50, -100, "Freq3"));
			
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildBandpassTwoPoleMultipleFeedback()
		{ 
			// Same op-amp position as buildLowpassTwoPoleMultipleFeedback. The input path is R1
			// (50 to 150) and then C2 (200 to 275) toward the bar-marked input at 300, while R2
			// goes from the node to a ground at (175,75) and R3 feeds back from y 275.
			ArrayList schematic = new ArrayList();
			
			// Components
			schematic.add(new Composite(350, 200, opAmpSymbol, "U1", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 20, 0, -35));	
			schematic.add(new Composite(175, 150, resistorSymbolAlt, "R2", 20, -40, 20, -60));
			schematic.add(new Composite(300, 250, resistorSymbolAlt, "R3", 20, -10, 20, -30));
			schematic.add(new Composite(175, 250, capacitorSymbolAlt, "C1", 25, -10, 25, -30));
			schematic.add(new Composite(225, 175, capacitorSymbol, "C2", 0, 25, 0, -40));
			schematic.add(new Composite(175, 75, groundSymbol));		
			schematic.add(new Composite(300, 75, groundSymbol));		
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{150, 200}, new float[]{175, 175}));
			// Joins C1's lower end (250 - 50 = 200) to the node at (175,175), where R1's wire,
			// R2's upper end and C2's left end (225 - 25 = 200) also meet.
			schematic.add(new Line(new float[]{175, 175}, new float[]{200, 175}));
			schematic.add(new Line(new float[]{300, 300}, new float[]{125, 75}));
			schematic.add(new Line(new float[]{275, 300}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{175, 500, 500}, new float[]{275, 275, 150}));
			schematic.add(new Line(new float[]{500, 550}, new float[]{175, 175}));
			schematic.add(new Junction(175, 175));
			schematic.add(new Junction(300, 275));
			schematic.add(new Junction(300, 175));
			schematic.add(new Junction(500, 175));
			
			// Names and values
			schematic.add(new Composite(50, -25, "Gain"));
			schematic.add(new Composite(50, -50, "Freq"));
			schematic.add(new Composite(50, -75, "Q"));
			
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildAllpassTwoPoleMultipleFeedback()
		{ 
			// Two op-amps: U1 at (325,200), with its output end at (475,150), and U2 at (675,225),
			// with its bar-marked input end at (625,200), its cross-marked one at (625,150) and
			// its output end at (825,175). R3 spans 475 to 575, so it carries U1's output toward
			// U2. R4 spans the same x along y 50.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(325, 200, opAmpSymbol, "U1", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(675, 225, opAmpSymbol, "U2", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 20, 0, -35));	
			schematic.add(new Composite(275, 250, resistorSymbolAlt, "R2", 20, -10, 20, -30));
			schematic.add(new Composite(500, 200, resistorSymbol, "R3", 0, 20, 0, -35));	
			schematic.add(new Composite(500, 50, resistorSymbol, "R4", 0, 20, 0, -35));	
			schematic.add(new Composite(575, 275, resistorSymbolAlt, "R5", 20, -10, 20, -30));	
			schematic.add(new Composite(150, 250, capacitorSymbolAlt, "C1", 25, -10, 25, -30));	
			schematic.add(new Composite(200, 175, capacitorSymbol, "C2", 0, -40, 0, -60));
			// Both grounds sit on cross-marked input ends, so no wires are needed: U1's at
			// (275,125) and U2's at (675 - 50, 225 - 75) = (625,150).
			schematic.add(new Composite(275, 125, groundSymbol));		
			schematic.add(new Composite(625, 150, groundSymbol));		
			// The input is split at (50,175). One branch goes to R1, and the other goes to y 50
			// and along to R4's left end at 500 - 25 = 475.
			schematic.add(new Line(new float[]{0, 50, 50, 475}, new float[]{175, 175, 50, 50}));
			schematic.add(new Line(new float[]{150, 175}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{150, 150}, new float[]{200, 175}));
			schematic.add(new Line(new float[]{250, 275}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{150, 475, 475}, new float[]{275, 275, 150}));
			// R4's right end (575,50) goes to y 200 and into U2's bar-marked input at 625, passing
			// R3's right end at (575,200), where the junction marks the meeting.
			schematic.add(new Line(new float[]{575, 575, 625}, new float[]{50, 200, 200}));
			// R5's upper end (275 + 25 = 300) runs along y 300 to x 825, goes to U2's output end
			// at y 175, and continues out to 875.
			schematic.add(new Line(new float[]{575, 825, 825, 875}, new float[]{300, 300, 175, 175}));
			schematic.add(new Junction(50, 175));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(275, 275));
			schematic.add(new Junction(275, 175));
			schematic.add(new Junction(475, 200));
			schematic.add(new Junction(575, 200));
			schematic.add(new Junction(825, 175));
		
			// Names and values
			schematic.add(new Composite(250, -25, "Gain"));
			schematic.add(new Composite(250, -50, "Freq"));
			schematic.add(new Composite(250, -75, "Delay"));
			
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildLowpassTwoPoleInTheLoop()
		{ 
			// The op-amp at (200,200) has its bar-marked input end at (150,175), its cross-marked
			// one at (150,125) and its output end at (350,150). R2 and R3 both span 350 to 450,
			// along y 275 and y 175.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(200, 200, opAmpSymbol, "U1", 50, -100, "OpAmp", 50, -120));	
			schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 20, 0, -35));	
			schematic.add(new Composite(375, 275, resistorSymbol, "R2", 0, 20, 0, -35));	
			schematic.add(new Composite(375, 175, resistorSymbol, "R3", 0, 20, 0, -35));	
			schematic.add(new Composite(300, 225, capacitorSymbol, "C1", 0, 25, -30, -40));
			// C2 at (450,125) spans y 150 to 75. Its upper end meets the R2 return wire and its
			// lower end the ground at (450,75).
			schematic.add(new Composite(450, 125, capacitorSymbolAlt, "C2", -60, -20, -80, -40));
			schematic.add(new Composite(150, 75, groundSymbol));		
			schematic.add(new Composite(450, 75, groundSymbol));		
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{150, 150, 350}, new float[]{175, 275, 275}));
			// Ties the cross-marked input end (150,125) to the ground at (150,75).
			schematic.add(new Line(new float[]{150, 150}, new float[]{125, 75}));
			schematic.add(new Line(new float[]{150, 275}, new float[]{225, 225}));
			schematic.add(new Line(new float[]{350, 350}, new float[]{225, 150}));
			// Runs from R2's right end (450,275) to C2's upper end (450,150), passing R3's right
			// end at (450,175), where the output wire leaves.
			schematic.add(new Line(new float[]{450, 450}, new float[]{275, 150}));
			schematic.add(new Line(new float[]{450, 500}, new float[]{175, 175}));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(150, 225));
			schematic.add(new Junction(350, 175));
			schematic.add(new Junction(450, 175));
			
			// Names and values
			schematic.add(new Composite(50, -25, "Gain"));
			schematic.add(new Composite(50, -50, "Freq"));
			schematic.add(new Composite(50, -75, "Q"));
			schematic.add(new Composite(50, -100, "Freq3"));
			
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildLowpassTwoPoleMultipleFeedbackDiff()
		{ 
			// The op-amp at (425,275) has its bar-marked input end at (375,250), its cross-marked
			// one at (375,200) and its output end at (575,225). The y 375 row (names ending .1)
			// leads to the bar-marked input and feeds back from the output. The y 200 row (names
			// ending .2) leads to the cross-marked input, and its R2.2 and C2.2 go to grounds.
			ArrayList schematic = new ArrayList();	
			
			// Components
			schematic.add(new Composite(425, 275, opAmpSymbol, "U1", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(75, 375, resistorSymbol, "R1.1", 0, 20, 0, -35));	
			schematic.add(new Composite(75, 200, resistorSymbol, "R1.2", 0, 20, 0, -35));	
			schematic.add(new Composite(300, 375, resistorSymbol, "R2.1", 0, 20, 0, -35));	
			schematic.add(new Composite(275, 175, resistorSymbolAlt, "R2.2", 20, -45, 20, -65));
			schematic.add(new Composite(300, 275, resistorSymbol, "R3.1", 0, 20, 0, -35));	
			schematic.add(new Composite(300, 200, resistorSymbol, "R3.2", 0, 20, 0, -35));	
			// C1.1 at (175,350) spans y 375 to 300. Its lower end lands on the ground at
			// (175,300).
			schematic.add(new Composite(175, 350, capacitorSymbolAlt, "C1.1", 5, 0, 5, -40));
			schematic.add(new Composite(175, 150, capacitorSymbolAlt, "C1.2", 5, 0, 5, -40));
			schematic.add(new Composite(375, 325, capacitorSymbolAlt, "C2.1", 25, -10, 25, -30));
			schematic.add(new Composite(375, 150, capacitorSymbolAlt, "C2.2", 25, -10, 25, -30));
			schematic.add(new Composite(175, 300, groundSymbol));		
			schematic.add(new Composite(175, 100, groundSymbol));		
			schematic.add(new Composite(275, 100, groundSymbol));		
			schematic.add(new Composite(375, 100, groundSymbol));		
			schematic.add(new Line(new float[]{0, 50}, new float[]{375, 375}));
			schematic.add(new Line(new float[]{0, 50}, new float[]{200, 200}));
			// R1.1's right end (150,375) runs to R2.1's left end (300 - 25 = 275) and then to y
			// 275, the left end of R3.1.
			schematic.add(new Line(new float[]{150, 275, 275}, new float[]{375, 375, 275}));
			schematic.add(new Line(new float[]{150, 275}, new float[]{200, 200}));
			schematic.add(new Line(new float[]{175, 175}, new float[]{175, 200}));
			// Joins C2.2's upper end (150 + 25 = 175) to the cross-marked input end at (375,200),
			// which is also R3.2's right end.
			schematic.add(new Line(new float[]{375, 375}, new float[]{175, 200}));
			// Joins the bar-marked input (375,250) to the node at y 275, formed by R3.1's right
			// end (300 + 75 = 375) and C2.1's lower end (325 - 50 = 275).
			schematic.add(new Line(new float[]{375, 375}, new float[]{250, 275}));
			// C2.1's upper end (325 + 25 = 350) runs to y 375, where R2.1's right end meets it. It
			// then goes to x 575, down to the output lead end at y 225, and out to 625.
			schematic.add(new Line(new float[]{375, 375, 575, 575, 625}, new float[]{350, 375, 375, 225, 225}));
			schematic.add(new Junction(175, 375));
			schematic.add(new Junction(175, 200));
			schematic.add(new Junction(275, 375));
			schematic.add(new Junction(275, 200));
			schematic.add(new Junction(375, 375));
			schematic.add(new Junction(375, 275));
			schematic.add(new Junction(375, 200));
			schematic.add(new Junction(575, 225));
			
			// Names and values
			schematic.add(new Composite(50, 0, "Gain"));
			schematic.add(new Composite(50, -25, "Freq"));
			schematic.add(new Composite(50, -50, "Q"));
			schematic.add(new Composite(50, -75, "Freq3"));
			// A fifth name row, Rin, extends the column to y -100.
			schematic.add(new Composite(50, -100, "Rin"));
			
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildLowpassTwoPoleMultipleFeedbackFullyDiff()
		{ 
			// fdaSymbol at (350,300) puts the inputs at (300,275) bar-marked and (300,225)
			// cross-marked, and the outputs along y 275 and y 225 from 400 to 450. Each half runs
			// R1 (50 to 150) and R3 (200 to 300) into its input, with a vertical R2 and C2 above
			// or below.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(350, 300, fdaSymbol, "U1", 50, -10, "FDA", 50, -110));	
			schematic.add(new Composite(75, 275, resistorSymbol, "R1", 0, 40, 0, 20));	
			// The upper R1 has positive label y offsets and this one negative, so their texts land
			// on the far sides of the two rows, which are 75 apart.
			schematic.add(new Composite(75, 200, resistorSymbol, "R1", 0, -35, 0, -55));	
			schematic.add(new Composite(175, 350, resistorSymbolAlt, "R2", 20, -10, 20, -30));
			schematic.add(new Composite(175, 175, resistorSymbolAlt, "R2", 20, -30, 20, -50));
			schematic.add(new Composite(225, 275, resistorSymbol, "R3", 0, 20, 0, -35));	
			schematic.add(new Composite(225, 200, resistorSymbol, "R3", 0, 20, 0, -35));	
			// C1 at (175,250) spans y 275 to 200. It joins the two halves' nodes at (175,275) and
			// (175,200) directly, with no ground.
			schematic.add(new Composite(175, 250, capacitorSymbolAlt, "C1", -80, -10, -100, -30));
			schematic.add(new Composite(300, 350, capacitorSymbolAlt, "C2", 25, -10, 25, -30));	
			schematic.add(new Composite(300, 150, capacitorSymbolAlt, "C2", 25, -10, 25, -30));
			schematic.add(new Line(new float[]{0, 50}, new float[]{275, 275}));
			schematic.add(new Line(new float[]{0, 50}, new float[]{200, 200}));
			schematic.add(new Line(new float[]{150, 200}, new float[]{275, 275}));
			schematic.add(new Line(new float[]{150, 200}, new float[]{200, 200}));
			// Joins the lower C2's upper end (150 + 25 = 175) to the cross-marked input at y 225,
			// passing the lower R3's right end at (300,200).
			schematic.add(new Line(new float[]{300, 300}, new float[]{175, 225}));
			schematic.add(new Line(new float[]{300, 300}, new float[]{300, 275}));
			schematic.add(new Line(new float[]{175, 450, 450, 500}, new float[]{375, 375, 275, 275}));
			schematic.add(new Line(new float[]{175, 450, 450}, new float[]{100, 100, 225}));
			schematic.add(new Line(new float[]{450, 500}, new float[]{200, 200}));
			schematic.add(new Junction(175, 275));
			schematic.add(new Junction(175, 200));
			schematic.add(new Junction(300, 375));
			schematic.add(new Junction(300, 275));
			schematic.add(new Junction(300, 200));
			schematic.add(new Junction(300, 100));
			schematic.add(new Junction(450, 275));
			schematic.add(new Junction(450, 200));
		
			// Names and values
			schematic.add(new Composite(50, 50, "Gain"));
			schematic.add(new Composite(50, 25, "Freq"));
			schematic.add(new Composite(50, 0, "Q"));
			schematic.add(new Composite(50, -25, "Freq3"));
		
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildHighpassTwoPoleMultipleFeedbackFullyDiff()
		{ 
			// Same fdaSymbol placement as buildLowpassTwoPoleMultipleFeedbackFullyDiff, with
			// capacitors and resistors exchanged. C1 (50 to 125) and C3 (200 to 275) form each
			// input path, the C2 pair sits at x 150, and the R2 pair sits at x 300. R1 at
			// (150,250) spans y 275 to 175 and bridges the two halves.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(350, 300, fdaSymbol, "U1", 50, -10, "FDA", 50, -110));	
			schematic.add(new Composite(75, 275, capacitorSymbol, "C1", 0, 50, -20, 30));	
			schematic.add(new Composite(75, 200, capacitorSymbol, "C1", 0, -40, -20, -60));
			schematic.add(new Composite(150, 350, capacitorSymbolAlt, "C2", 25, -10, 25, -30));
			schematic.add(new Composite(150, 150, capacitorSymbolAlt, "C2", 25, -10, 25, -30));
			schematic.add(new Composite(225, 275, capacitorSymbol, "C3", 0, 25, -15, -40));	
			schematic.add(new Composite(225, 200, capacitorSymbol, "C3", 0, -40, -15, -60));	
			schematic.add(new Composite(150, 250, resistorSymbolAlt, "R1", 20, -20, 20, -40));	
			schematic.add(new Composite(300, 350, resistorSymbolAlt, "R2", 20, -10, 20, -30));
			schematic.add(new Composite(300, 175, resistorSymbolAlt, "R2", 20, -20, 20, -40));
			schematic.add(new Line(new float[]{0, 50}, new float[]{275, 275}));
			schematic.add(new Line(new float[]{0, 50}, new float[]{200, 200}));
			schematic.add(new Line(new float[]{125, 200}, new float[]{275, 275}));
			schematic.add(new Line(new float[]{150, 150}, new float[]{325, 275}));
			// The lower C1's right end (125,200) is routed through y 175 to the lower C3's left
			// end (200,200). The path thereby passes the node (150,175) shared with R1's lower end
			// and the lower C2's upper end.
			schematic.add(new Line(new float[]{125, 125, 200, 200}, new float[]{200, 175, 175, 200}));
			schematic.add(new Line(new float[]{275, 300}, new float[]{275, 275}));
			// The lower C3's right end (225 + 50 = 275) runs to x 300 and turns to the
			// cross-marked input at y 225. The junction at (300,200) is where the lower R2's upper
			// end meets it.
			schematic.add(new Line(new float[]{275, 300, 300}, new float[]{200, 200, 225}));
			schematic.add(new Line(new float[]{300, 300}, new float[]{300, 275}));
			schematic.add(new Line(new float[]{150, 450, 450, 500}, new float[]{375, 375, 275, 275}));
			schematic.add(new Line(new float[]{150, 450, 450}, new float[]{100, 100, 225}));
			schematic.add(new Line(new float[]{450, 500}, new float[]{200, 200}));
			schematic.add(new Junction(150, 275));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(300, 375));
			schematic.add(new Junction(300, 275));
			schematic.add(new Junction(300, 200));
			schematic.add(new Junction(300, 100));
			schematic.add(new Junction(450, 275));
			schematic.add(new Junction(450, 200));
		
			// Names and values
			schematic.add(new Composite(50, 50, "Gain"));
			schematic.add(new Composite(50, 25, "Freq"));
			schematic.add(new Composite(50, 0, "Q"));
			schematic.add(new Composite(50, -25, "Freq3"));
		
			return schematic;
		}

		/** Returns a predefined schematic. */
		public static final ArrayList buildBandpassTwoPoleMultipleFeedbackFullyDiff()
		{ 
			// Follows buildHighpassTwoPoleMultipleFeedbackFullyDiff except that R1 resistors
			// replace the first capacitors, R2 replaces R1 as the bridge, and the lower input row
			// and lower output wire sit at y 175 instead of y 200.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(350, 300, fdaSymbol, "U1", 50, -10, "FDA", 50, -110));	
			schematic.add(new Composite(75, 275, resistorSymbol, "R1", 0, 40, -20, 20));	
			schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 40, -20, 20));
			schematic.add(new Composite(150, 350, capacitorSymbolAlt, "C1", 25, -10, 25, -30));
			schematic.add(new Composite(150, 150, capacitorSymbolAlt, "C1", 25, -10, 25, -30));
			schematic.add(new Composite(225, 275, capacitorSymbol, "C2", 0, 25, -10, -40));	
			schematic.add(new Composite(225, 200, capacitorSymbol, "C2", 0, -40, -10, -60));	
			schematic.add(new Composite(150, 250, resistorSymbolAlt, "R2", 20, -20, 20, -40));	
			schematic.add(new Composite(300, 350, resistorSymbolAlt, "R3", 20, -10, 20, -30));
			schematic.add(new Composite(300, 175, resistorSymbolAlt, "R3", 20, -20, 20, -40));
			schematic.add(new Line(new float[]{0, 50}, new float[]{275, 275}));
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{150, 200}, new float[]{275, 275}));
			schematic.add(new Line(new float[]{150, 150}, new float[]{325, 275}));
			// The lower R1's right end (150,175) runs to x 200 and turns to the lower C2's left
			// end (225 - 25 = 200) at y 200. The junction at (150,175) is where R2's lower end and
			// the lower C1's upper end join.
			schematic.add(new Line(new float[]{150, 200, 200}, new float[]{175, 175, 200}));
			schematic.add(new Line(new float[]{275, 300}, new float[]{275, 275}));
			schematic.add(new Line(new float[]{275, 300, 300}, new float[]{200, 200, 225}));
			schematic.add(new Line(new float[]{300, 300}, new float[]{300, 275}));
			schematic.add(new Line(new float[]{150, 450, 450, 500}, new float[]{375, 375, 275, 275}));
			schematic.add(new Line(new float[]{150, 450, 450}, new float[]{100, 100, 225}));
			schematic.add(new Line(new float[]{450, 500}, new float[]{175, 175}));
			schematic.add(new Junction(150, 275));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(300, 375));
			schematic.add(new Junction(300, 275));
			schematic.add(new Junction(300, 200));
			schematic.add(new Junction(300, 100));
			schematic.add(new Junction(450, 275));
			schematic.add(new Junction(450, 175));
		
			// Names and values
			schematic.add(new Composite(50, 50, "Gain"));
			schematic.add(new Composite(50, 25, "Freq"));
			schematic.add(new Composite(50, 0, "Q"));
		
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildLowpassTwoPoleInTheLoopFullyDiff()
		{ 
			// fdaSymbol at (200,300) puts the inputs at (150,275) bar-marked and (150,225)
			// cross-marked, and the outputs along y 275 and y 225 from 250 to 300. Each half has a
			// C1 from the input node to its output and an R2 on the outer row. The R3 pair carries
			// the outputs to x 450, where C2 bridges them.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(200, 300, fdaSymbol, "U1", 50, -100, "FDA", 50, -120));	
			schematic.add(new Composite(75, 275, resistorSymbol, "R1", 0, 20, 0, -35));	
			schematic.add(new Composite(75, 200, resistorSymbol, "R1", 0, 20, 0, -35));	
			schematic.add(new Composite(375, 375, resistorSymbol, "R2", 0, 20, 0, -35));	
			schematic.add(new Composite(375, 100, resistorSymbol, "R2", 0, 20, 0, -35));	
			schematic.add(new Composite(375, 275, resistorSymbol, "R3", 0, 40, 0, 20));	
			schematic.add(new Composite(375, 200, resistorSymbol, "R3", 0, -35, 0, -55));
			schematic.add(new Composite(300, 325, capacitorSymbol, "C1", 0, 25, -20, -40));
			schematic.add(new Composite(300, 150, capacitorSymbol, "C1", 0, 25, -20, -40));
			// C2 at (450,250) spans y 275 to 200, joining the two R3 right ends (375 + 75 = 450)
			// where the output wires leave.
			schematic.add(new Composite(450, 250, capacitorSymbolAlt, "C2", -70, -10, -90, -30));
			schematic.add(new Line(new float[]{0, 50}, new float[]{275, 275}));
			schematic.add(new Line(new float[]{0, 50}, new float[]{200, 200}));
			schematic.add(new Line(new float[]{150, 150, 350}, new float[]{275, 375, 375}));
			// Runs from the cross-marked input lead start (150,225) toward smaller y. It passes y
			// 200, where the lower R1 ends, and y 150, where the lower C1 wire leaves, then
			// continues to y 100 and R2's left end at 350.
			schematic.add(new Line(new float[]{150, 150, 350}, new float[]{225, 100, 100}));
			schematic.add(new Line(new float[]{150, 275}, new float[]{325, 325}));
			schematic.add(new Line(new float[]{150, 275}, new float[]{150, 150}));
			// The upper output lead end (300,275) runs to the upper R3's left end at 350 and then
			// to the upper C1's right end (300 + 50 = 350) at y 325.
			schematic.add(new Line(new float[]{300, 350, 350}, new float[]{275, 275, 325}));
			schematic.add(new Line(new float[]{300, 350, 350}, new float[]{225, 225, 150}));
			schematic.add(new Line(new float[]{450, 450, 500}, new float[]{375, 275, 275}));
			schematic.add(new Line(new float[]{450, 450, 500}, new float[]{100, 200, 200}));
			schematic.add(new Junction(150, 150));
			schematic.add(new Junction(150, 200));
			schematic.add(new Junction(150, 275));
			schematic.add(new Junction(150, 325));
			schematic.add(new Junction(350, 200));
			schematic.add(new Junction(350, 275));
			schematic.add(new Junction(450, 200));
			schematic.add(new Junction(450, 275));
		
			// Names and values
			schematic.add(new Composite(50, 25, "Gain"));
			schematic.add(new Composite(50, 0, "Freq"));
			schematic.add(new Composite(50, -25, "Q"));
			schematic.add(new Composite(50, -50, "Freq3"));
		
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildLowpassTwoPoleSallenKeyWithGain()
		{ 
			// opAmpSymbolAlt crosses its y -25 bar instead of the y -75 one. At (375,200) the
			// cross-marked input ends at (325,175) and the bar-marked one at (325,125), with the
			// output end at (525,150). R1 and R2 run from 50 to 250 along y 175, so the signal
			// reaches the cross-marked input directly.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(375, 200, opAmpSymbolAlt, "U1", 50, -10, "OpAmp", 50, -100));
			schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 20, 0, -35));
			schematic.add(new Composite(175, 175, resistorSymbol, "R2", 0, 20, 0, -35));
			schematic.add(new Composite(325, 50, resistorSymbolAlt, "R3", 20, -20, 20, -40));
			schematic.add(new Composite(450, 75, resistorSymbol, "R4", 0, -35, 0, -55));
			schematic.add(new Composite(250, 25, capacitorSymbolAlt, "C1", -60, -20, -80, -40));
			schematic.add(new Composite(275, 225, capacitorSymbol, "C2", 25, 10, 25, -25));
			schematic.add(new Composite(250, -25, groundSymbol));
			schematic.add(new Composite(325, -25, groundSymbol));
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{150, 150, 250}, new float[]{175, 225, 225}));
			// C1's upper end (25 + 25 = 50) goes to the R2 node at (250,175) and on into the
			// cross-marked input end at 325.
			schematic.add(new Line(new float[]{250, 250, 325}, new float[]{50, 175, 175}));
			// The bar-marked input end (325,125) goes to y 75, the node of R3's upper end (50 +
			// 25) and R4's left end (450 - 25 = 425).
			schematic.add(new Line(new float[]{325, 325, 425}, new float[]{125, 75, 75}));	
			// C2's right end (275 + 50 = 325) runs along y 225 to x 525 and then to R4's right end
			// at (525,75). On the way it passes the output wire at y 175 and the output lead end
			// at y 150, where the two junctions sit.
			schematic.add(new Line(new float[]{325, 525, 525}, new float[]{225, 225, 75}));
			schematic.add(new Line(new float[]{525, 575}, new float[]{175, 175}));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(250, 175));
			schematic.add(new Junction(325, 75));
			schematic.add(new Junction(525, 175));
			schematic.add(new Junction(525, 150));
		
			// Names and values
			schematic.add(new Composite(50, -125, "Gain"));
			schematic.add(new Composite(50, -150, "Freq"));
			schematic.add(new Composite(50, -175, "Q"));
			schematic.add(new Composite(50, -200, "Freq3"));
		
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildLowpassTwoPoleSallenKey()
		{ 
			// Same input network as buildLowpassTwoPoleSallenKeyWithGain. C1 moves to (250,125)
			// with its ground at 75, and there is no R3 or R4: one wire loops the output to the
			// bar-marked input.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(375, 200, opAmpSymbolAlt, "U1", 50, -10, "OpAmp", 50, -100));
			schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 20, 0, -35));
			schematic.add(new Composite(175, 175, resistorSymbol, "R2", 0, 20, 0, -35));
			schematic.add(new Composite(250, 125, capacitorSymbolAlt, "C1", -60, -20, -80, -40));
			schematic.add(new Composite(275, 225, capacitorSymbol, "C2", 25, 10, 25, -25));
			schematic.add(new Composite(250, 75, groundSymbol));
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{150, 150, 250}, new float[]{175, 225, 225}));
			schematic.add(new Line(new float[]{250, 250, 325}, new float[]{150, 175, 175}));
			// Runs from C2's right end (325,225) across to x 525 and down past the output at y 150
			// to y 75. It then turns back along y 75 to x 325 and ends on the bar-marked input at
			// (325,125).
			schematic.add(new Line(new float[]{325, 525, 525, 325, 325}, new float[]{225, 225, 75, 75, 125}));
			schematic.add(new Line(new float[]{525, 575}, new float[]{175, 175}));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(250, 175));
			schematic.add(new Junction(525, 175));
			schematic.add(new Junction(525, 150));
		
			// Names and values
			schematic.add(new Composite(50, -25, "Gain"));
			schematic.add(new Composite(50, -50, "Freq"));
			schematic.add(new Composite(50, -75, "Q"));
			schematic.add(new Composite(50, -100, "Freq3"));
		
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildLowpassTwoPoleSallenKeyWithDivider()
		{ 
			// Same as buildLowpassTwoPoleSallenKey plus R3 and a second ground at x 150.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(375, 200, opAmpSymbolAlt, "U1", 50, -10, "OpAmp", 50, -100));
			schematic.add(new Composite(75, 175, resistorSymbol, "R1", -5, 20, -5, -35));
			schematic.add(new Composite(175, 175, resistorSymbol, "R2", 0, 20, 0, -35));
			// R3 at (150,150) spans y 175 to 75, taking the R1/R2 node at (150,175) to the ground
			// at (150,75).
			schematic.add(new Composite(150, 150, resistorSymbolAlt, "R3", -60, -50, -70, -70));
			schematic.add(new Composite(250, 125, capacitorSymbolAlt, "C1", -60, -20, -80, -40));
			schematic.add(new Composite(275, 225, capacitorSymbol, "C2", 25, 10, 25, -25));
			schematic.add(new Composite(150, 75, groundSymbol));
			schematic.add(new Composite(250, 75, groundSymbol));
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{150, 150, 250}, new float[]{175, 225, 225}));
			schematic.add(new Line(new float[]{250, 250, 325}, new float[]{150, 175, 175}));
			schematic.add(new Line(new float[]{325, 525, 525, 325, 325}, new float[]{225, 225, 75, 75, 125}));
			schematic.add(new Line(new float[]{525, 575}, new float[]{175, 175}));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(250, 175));
			schematic.add(new Junction(525, 175));
			schematic.add(new Junction(525, 150));
		
			// Names and values
			schematic.add(new Composite(50, -25, "Gain"));
			schematic.add(new Composite(50, -50, "Freq"));
			schematic.add(new Composite(50, -75, "Q"));
			schematic.add(new Composite(50, -100, "Freq3"));
			
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildHighpassTwoPoleSallenKeyWithGain()
		{ 
			// opAmpSymbolAlt at (325,200) has its cross-marked input end at (275,175), its
			// bar-marked one at (275,125) and its output end at (475,150). C1 spans 50 to 125 and
			// C2 spans 125 to 200. R1 and R3 stand on grounds at y -25, and R2 spans 200 to 300.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(325, 200, opAmpSymbolAlt, "U1", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(75, 175, capacitorSymbol, "C1", -15, -40, -35, -60));
			schematic.add(new Composite(150, 175, capacitorSymbol, "C2", -10, -40, -30, -60));
			schematic.add(new Composite(200, 50, resistorSymbolAlt, "R1", -60, -20, -85, -40));	
			schematic.add(new Composite(225, 225, resistorSymbol, "R2", 0, 20, 0, -35));
			schematic.add(new Composite(275, 50, resistorSymbolAlt, "R3", 20, -20, 20, -40));	
			schematic.add(new Composite(400, 75, resistorSymbol, "R4", 0, -35, 0, -55));
			schematic.add(new Composite(200, -25, groundSymbol));
			schematic.add(new Composite(275, -25, groundSymbol));
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{125, 125, 200}, new float[]{175, 225, 225}));
			// R1's upper end (50 + 25 = 75) runs to the C2 node at (200,175) and on into the
			// cross-marked input at 275.
			schematic.add(new Line(new float[]{200, 200, 275}, new float[]{75, 175, 175}));
			schematic.add(new Line(new float[]{275, 275, 375}, new float[]{125, 75, 75}));	
			// R2's right end (225 + 75 = 300) runs along y 225 to x 475 and then to R4's right end
			// (400 + 75 = 475) at y 75. It passes the output wire and the output lead end, where
			// the junctions sit.
			schematic.add(new Line(new float[]{300, 475, 475}, new float[]{225, 225, 75}));	
			schematic.add(new Line(new float[]{475, 525}, new float[]{175, 175}));	
			schematic.add(new Junction(125, 175));
			schematic.add(new Junction(200, 175));
			schematic.add(new Junction(275, 75));
			schematic.add(new Junction(475, 175));
			schematic.add(new Junction(475, 150));
		
			// Names and values
			schematic.add(new Composite(50, -125, "Gain"));
			schematic.add(new Composite(50, -150, "Freq"));
			schematic.add(new Composite(50, -175, "Q"));
			schematic.add(new Composite(50, -200, "Freq3"));
			
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildHighpassTwoPoleSallenKey()
		{ 
			// Same input network as buildHighpassTwoPoleSallenKeyWithGain. R1 moves to (200,100),
			// so its ends are at y 125 and 25 and its ground is at (200,25). R3, R4 and their
			// ground are replaced by one loop wire.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(325, 200, opAmpSymbolAlt, "U1", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(75, 175, capacitorSymbol, "C1", -15, -40, -35, -60));
			schematic.add(new Composite(150, 175, capacitorSymbol, "C2", -10, -40, -30, -60));
			schematic.add(new Composite(200, 100, resistorSymbolAlt, "R1", -60, -20, -85, -40));	
			schematic.add(new Composite(225, 225, resistorSymbol, "R2", 0, 20, 0, -35));
			schematic.add(new Composite(200, 25, groundSymbol));
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{125, 125, 200}, new float[]{175, 225, 225}));
			schematic.add(new Line(new float[]{200, 200, 275}, new float[]{125, 175, 175}));
			// As in buildLowpassTwoPoleSallenKey, a five-point wire forms the loop from R2's right end
			// (225 + 75 = 300) back to the second input at (275,125).
			schematic.add(new Line(new float[]{300, 475, 475, 275, 275}, new float[]{225, 225, 75, 75, 125}));
			schematic.add(new Line(new float[]{475, 525}, new float[]{175, 175}));
			schematic.add(new Junction(125, 175));
			schematic.add(new Junction(200, 175));
			schematic.add(new Junction(475, 175));
			schematic.add(new Junction(475, 150));
		
			// Names and values
			schematic.add(new Composite(50, -75, "Gain"));
			schematic.add(new Composite(50, -100, "Freq"));
			schematic.add(new Composite(50, -125, "Q"));
			schematic.add(new Composite(50, -150, "Freq3"));
		
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildHighpassTwoPoleSallenKeyWithDivider()
		{ 
			// Starts from buildHighpassTwoPoleSallenKey, adding C3 from the C1/C2 node to a ground
			// at (125,25). C2 moves to x 175, spanning 150 to 225, so its right end meets R1's
			// vertical wire at x 225.
			ArrayList schematic = new ArrayList();
			
			// Components
			schematic.add(new Composite(325, 200, opAmpSymbolAlt, "U1", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(75, 175, capacitorSymbol, "C1", -15, -40, -35, -60));
			schematic.add(new Composite(175, 175, capacitorSymbol, "C2", -10, -40, -30, -60));
			schematic.add(new Composite(125, 75, capacitorSymbolAlt, "C3", 5, 0, 5, -40));	
			schematic.add(new Composite(225, 100, resistorSymbolAlt, "R1", 20, -40, 20, -60));
			schematic.add(new Composite(225, 225, resistorSymbol, "R2", 0, 20, 0, -35));
			schematic.add(new Composite(125, 25, groundSymbol));
			schematic.add(new Composite(225, 25, groundSymbol));
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{125, 150}, new float[]{175, 175}));
			// C3's upper end (75 + 25 = 100) runs through the C1/C2 node at (125,175) to R2's left
			// end at 225 - 25 = 200 along y 225.
			schematic.add(new Line(new float[]{125, 125, 200}, new float[]{100, 225, 225}));
			// R1's upper end (100 + 25 = 125) runs to C2's right end at (225,175) and on to the
			// cross-marked input end at 275.
			schematic.add(new Line(new float[]{225, 225, 275}, new float[]{125, 175, 175}));
			schematic.add(new Line(new float[]{300, 475, 475, 275, 275}, new float[]{225, 225, 75, 75, 125}));
			schematic.add(new Line(new float[]{475, 525}, new float[]{175, 175}));
			schematic.add(new Junction(125, 175));
			schematic.add(new Junction(225, 175));
			schematic.add(new Junction(475, 175));
			schematic.add(new Junction(475, 150));
		
			// Names and values
			schematic.add(new Composite(50, -75, "Gain"));
			schematic.add(new Composite(50, -100, "Freq"));
			schematic.add(new Composite(50, -125, "Q"));
			schematic.add(new Composite(50, -150, "Freq3"));
		
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildBandpassTwoPoleSallenKey()
		{ 
			// opAmpSymbolAlt at (350,200) has its cross-marked input end at (300,175), its
			// bar-marked one at (300,125) and its output end at (500,150). R1 spans 50 to 150 and
			// C2 spans 150 to 225. Three vertical parts, C1, R2 and R4, each stand on a ground at
			// y -25.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(350, 200, opAmpSymbolAlt, "U1", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(150, 25, capacitorSymbolAlt, "C1", -50, 0, -75, -40));	
			schematic.add(new Composite(175, 175, capacitorSymbol, "C2", 0, -40, -20, -60));
			schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 20, 0, -35));	
			schematic.add(new Composite(225, 50, resistorSymbolAlt, "R2", 20, -20, 10, -70));
			schematic.add(new Composite(250, 225, resistorSymbol, "R3", 0, 20, 0, -35));	
			schematic.add(new Composite(300, 50, resistorSymbolAlt, "R4", 20, -20, 20, -40));	
			schematic.add(new Composite(425, 75, resistorSymbol, "R5", 0, -35, 0, -55));
			schematic.add(new Composite(150, -25, groundSymbol));
			schematic.add(new Composite(225, -25, groundSymbol));
			schematic.add(new Composite(300, -25, groundSymbol));
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			// C1's upper end (25 + 25 = 50) runs through the R1/C2 node at (150,175) to R3's left
			// end at 250 - 25 = 225 along y 225.
			schematic.add(new Line(new float[]{150, 150, 225}, new float[]{50, 225, 225}));
			// R2's upper end (50 + 25 = 75) runs to C2's right end at (225,175) and on to the
			// cross-marked input at 300.
			schematic.add(new Line(new float[]{225, 225, 300}, new float[]{75, 175, 175}));
			schematic.add(new Line(new float[]{300, 300, 400}, new float[]{125, 75, 75}));
			// R3's right end (250 + 75 = 325) runs along y 225 to x 500 and then to R5's right end
			// (425 + 75 = 500) at y 75, passing the output at y 150 and y 175.
			schematic.add(new Line(new float[]{325, 500, 500}, new float[]{225, 225, 75}));
			schematic.add(new Line(new float[]{500, 550}, new float[]{175, 175}));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(225, 175));
			schematic.add(new Junction(300, 75));
			schematic.add(new Junction(500, 175));
			schematic.add(new Junction(500, 150));
		
			// Names and values
			schematic.add(new Composite(50, -125, "Gain"));
			schematic.add(new Composite(50, -150, "Freq"));
			schematic.add(new Composite(50, -175, "Q"));
			
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildBandstopTwoPoleSallenKeyWithGain()
		{ 
			// Two parallel T paths from the input: R1 and R2 along y 100, with C3 to ground from
			// their node, and C1 and C2 along y 175, with R3 from their node. Both paths end at
			// (250,175), then reach the cross-marked input of opAmpSymbolAlt at (325,175).
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(375, 200, opAmpSymbolAlt, "U1", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(75, 100, resistorSymbol, "R1", 0, -35, 0, -55));	
			schematic.add(new Composite(175, 100, resistorSymbol, "R2", 0, -35, 0, -55));
			schematic.add(new Composite(275, 225, resistorSymbol, "R3", -20, -35, 20, -35));	
			schematic.add(new Composite(325, 50, resistorSymbolAlt, "R4", 20, -20, 20, -40));	
			schematic.add(new Composite(450, 75, resistorSymbol, "R5", 0, -35, 0, -55));
			schematic.add(new Composite(75, 175, capacitorSymbol, "C1", 0, 25, -15, -40));	
			schematic.add(new Composite(200, 175, capacitorSymbol, "C2", 0, 25, -30, -40));
			schematic.add(new Composite(150, 25, capacitorSymbolAlt, "C3", 25, -10, 25, -30));	
			schematic.add(new Composite(150, -25, groundSymbol));
			schematic.add(new Composite(325, -25, groundSymbol));
			// The input reaches C1's left end at 50 and turns to y 100, R1's left end (75 - 25 =
			// 50). The junction at (50,175) marks the split.
			schematic.add(new Line(new float[]{0, 50, 50}, new float[]{175, 175, 100}));
			schematic.add(new Line(new float[]{125, 175}, new float[]{175, 175}));
			// C3's upper end (25 + 25 = 50) goes to the R1/R2 node at (150,100).
			schematic.add(new Line(new float[]{150, 150}, new float[]{50, 100}));
			schematic.add(new Line(new float[]{150, 150, 250}, new float[]{175, 225, 225}));
			// R2's right end (175 + 75 = 250) at y 100 goes to C2's right end (200 + 50 = 250) at
			// y 175, then into the cross-marked input at 325.
			schematic.add(new Line(new float[]{250, 250, 325}, new float[]{100, 175, 175}));					
			schematic.add(new Line(new float[]{325, 325, 425}, new float[]{125, 75, 75}));
			schematic.add(new Line(new float[]{350, 525, 525}, new float[]{225, 225, 75}));
			schematic.add(new Line(new float[]{525, 575}, new float[]{175, 175}));
			schematic.add(new Junction(50, 175));
			schematic.add(new Junction(150, 100));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(250, 175));
			schematic.add(new Junction(325, 75));
			schematic.add(new Junction(525, 175));
			schematic.add(new Junction(525, 150));
		
			// Names and values
			schematic.add(new Composite(50, -125, "Gain"));
			schematic.add(new Composite(50, -150, "Freq"));
			schematic.add(new Composite(50, -175, "Q"));
						
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildBandstopTwoPoleSallenKey()
		{ 
			// Same T networks and op-amp as buildBandstopTwoPoleSallenKeyWithGain. R4, R5 and
			// their ground are replaced by a loop from R3's right end (275 + 75 = 350) back to the
			// bar-marked input at (325,125).
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(375, 200, opAmpSymbolAlt, "U1", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(75, 100, resistorSymbol, "R1", 0, -35, 0, -55));	
			schematic.add(new Composite(175, 100, resistorSymbol, "R2", 0, -35, 0, -55));
			schematic.add(new Composite(275, 225, resistorSymbol, "R3", -20, -35, 20, -35));	
			schematic.add(new Composite(75, 175, capacitorSymbol, "C1", 0, 25, -15, -40));	
			schematic.add(new Composite(200, 175, capacitorSymbol, "C2", 0, 25, -30, -40));
			schematic.add(new Composite(150, 25, capacitorSymbolAlt, "C3", 25, -10, 25, -30));	
			schematic.add(new Composite(150, -25, groundSymbol));
			schematic.add(new Line(new float[]{0, 50, 50}, new float[]{175, 175, 100}));
			schematic.add(new Line(new float[]{125, 175}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{150, 150}, new float[]{50, 100}));
			schematic.add(new Line(new float[]{150, 150, 250}, new float[]{175, 225, 225}));
			schematic.add(new Line(new float[]{250, 250, 325}, new float[]{100, 175, 175}));					
			schematic.add(new Line(new float[]{350, 525, 525, 325, 325}, new float[]{225, 225, 75, 75, 125}));
			schematic.add(new Line(new float[]{525, 575}, new float[]{175, 175}));
			schematic.add(new Junction(50, 175));
			schematic.add(new Junction(150, 100));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(250, 175));
			schematic.add(new Junction(525, 175));
			schematic.add(new Junction(525, 150));
		
			// Names and values
			schematic.add(new Composite(50, -125, "Gain"));
			schematic.add(new Composite(50, -150, "Freq"));
			schematic.add(new Composite(50, -175, "Q"));
						
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildInvertingAdder()
		{ 
			// The op-amp at (200,200) has its bar-marked input end at (150,175), its cross-marked
			// one at (150,125) and its output end at (350,150). R1 and R2 both span 50 to 150,
			// along y 175 and y 225, and their right ends are joined at the input node.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(200, 200, opAmpSymbol, "U1", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, -35, 0, -55));
			schematic.add(new Composite(75, 225, resistorSymbol, "R2", 0, 40, 0, 20));	
			schematic.add(new Composite(275, 225, resistorSymbol, "R3", 0, 40, 0, 20));	
			schematic.add(new Composite(150, 125, groundSymbol));
			// A Text entry holding a string and a point, placed beside the second input row at y
			// 225. buildSubtractor adds one beside its second input row too.
			schematic.add(new Text("INPUT", 60, 230));
			schematic.add(new Line(new float[]{0, 50}, new float[]{225, 225}));
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			// Joins the input node (150,175) through R2's right end at (150,225) to R3's left end
			// (275 - 25 = 250).
			schematic.add(new Line(new float[]{150, 150, 250}, new float[]{175, 225, 225}));
			// R3's right end (275 + 75 = 350) goes to the output lead end (350,150), passing y
			// 175, where the output wire leaves.
			schematic.add(new Line(new float[]{350, 350}, new float[]{225, 150}));
			schematic.add(new Line(new float[]{350, 400}, new float[]{175, 175}));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(150, 225));
			schematic.add(new Junction(350, 175));
						
			// Names and values
			schematic.add(new Composite(50, 25, "Gain"));
						
			return schematic;
		}
		
		/** Returns a predefined schematic. */
		public static final ArrayList buildSubtractor()
		{ 
			// The op-amp at (250,250) has its bar-marked input end at (200,225), its cross-marked
			// one at (200,175) and its output end at (400,200). R1 feeds the cross-marked input,
			// and R3 at (175,150) takes that node to the ground at 75. R2 and R4 form the
			// bar-marked input's path from the second input to the output.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(250, 250, opAmpSymbol, "U1", 50, -10, "OpAmp", 50, -100));	
			schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 40, 0, 20));	
			schematic.add(new Composite(125, 275, resistorSymbol, "R2", 0, 40, 0, 20));	
			schematic.add(new Composite(175, 150, resistorSymbolAlt, "R3", 20, -20, 20, -40));
			schematic.add(new Composite(325, 275, resistorSymbol, "R4", 0, 40, 0, 20));	
			schematic.add(new Composite(175, 75, groundSymbol));
			schematic.add(new Text("INPUT", 75, 285));
			// The second input runs along y 275 to x 125, over R2's left lead, which starts at 125
			// - 25 = 100.
			schematic.add(new Line(new float[]{0, 125}, new float[]{275, 275}));
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			schematic.add(new Line(new float[]{150, 200}, new float[]{175, 175}));
			// Same routing as buildLowpassOnePoleNonInvertingWithGain: from the input at (200,225) to
			// R4's left end at 300.
			schematic.add(new Line(new float[]{200, 200, 300}, new float[]{225, 275, 275}));
			schematic.add(new Line(new float[]{400, 400, 450}, new float[]{275, 175, 175}));
			schematic.add(new Junction(175, 175));
			schematic.add(new Junction(200, 275));
			schematic.add(new Junction(400, 200));
						
			// Names and values
			schematic.add(new Composite(50, -25, "Gain"));
						
			return schematic;
		}
	
		/** Returns a predefined schematic. */
		public static final ArrayList buildInvertingAmplifier()
		{ 
			// buildInvertingAdder with the second input removed: no R2, no Text and no junction at
			// (150,225). The feedback resistor is named R2 here, and its label offsets differ from
			// the adder's R3.
			ArrayList schematic = new ArrayList();
		
			// Components
			schematic.add(new Composite(200, 200, opAmpSymbol, "U1", 40, -10, "OpAmp", 40, -100));	
			schematic.add(new Composite(75, 175, resistorSymbol, "R1", 0, 40, 0, 20));	
			schematic.add(new Composite(275, 225, resistorSymbol, "R2", 0, 20, 0, -30));	
			schematic.add(new Composite(150, 125, groundSymbol));
			schematic.add(new Line(new float[]{0, 50}, new float[]{175, 175}));
			// Same feedback routing as buildInvertingAdder, here to R2's left end at 250.
			schematic.add(new Line(new float[]{150, 150, 250}, new float[]{175, 225, 225}));
			// R2's right end (275 + 75 = 350) goes to the output lead end (350,150). The output
			// wire leaves it at y 175.
			schematic.add(new Line(new float[]{350, 350}, new float[]{225, 150}));
			schematic.add(new Line(new float[]{350, 400}, new float[]{175, 175}));
			schematic.add(new Junction(150, 175));
			schematic.add(new Junction(350, 175));
						
			// Names and values
			schematic.add(new Composite(50, 25, "Gain"));
						
			return schematic;
		}
}
