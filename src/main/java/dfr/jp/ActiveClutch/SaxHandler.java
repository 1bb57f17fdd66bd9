/*
 * Reads and writes an XML settings document holding a pattern name, two pulse-rate strings and a
 * series of group/pattern blocks of integer tuning values. parse builds an android.sax element
 * tree whose listeners fill this object's fields while the stream is read. Each GROUPANDPATTERN
 * start creates a fresh ACContext in mResult, its child elements set integers on it, and the end
 * listener files it into one of four slots by comparing its group and pattern with string
 * resources. getACC2XML writes the same tag names and "value" attributes in the other direction,
 * so both sides share the constants below.
 */
package dfr.jp.ActiveClutch;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import dfr.jp.ActiveClutch2.R;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class SaxHandler extends DefaultHandler {

	/**
	 * Block currently being filled; replaced at every GROUPANDPATTERN start, and the child
	 * listeners write into it, relying on android.sax only firing them inside a group element,
	 * after the start listener has run.
	 */
	private ACContext mResult;

	/**
	 * One slot per group/pattern pair; each stays null unless parse meets a matching block, and a
	 * later block with the same pair replaces an earlier one.
	 */
	private ACContext mACC_ECO_Auto;
	private ACContext mACC_ECO_Lounch;
	private ACContext mACC_Racing_Auto;
	private ACContext mACC_Racing_Lounch;
	/**
	 * Kept as raw strings from the "value" attribute and left unparsed; each is null if its
	 * element or attribute is absent.
	 */
	private String mPatternName;
	private String mEngineSpeedRate;
	private String mVhicleSpeedRate;
	/**
	 * Used only to fetch the group and pattern strings that the end listener compares against.
	 */
	private Context mContext;

	// エレメント名（タグ名）
	public static final String ROOT_ELEMENT_NAME = "Root";
	/**
	 * These three sit directly under Root and carry their data in a "value" attribute.
	 */
	public static final String FILENAME_ELEMENT_NAME = "FILENAME";
	public static final String ENGINEPULSE_ELEMENT_NAME = "ENGINEPULSE";
	public static final String VEHICLEPULSE_ELEMENT_NAME = "VEHICLEPULSE";

	/**
	 * Carries "group" and "pattern" attributes; the constants that follow name its child elements,
	 * each with a single "value" attribute.
	 */
	public static final String GROUPANDPATTERN_ELEMENT_NAME = "GROUPANDPATTERN";
	public static final String S1POS_ELEMENT_NAME = "S1POS";
	public static final String S2POS_ELEMENT_NAME = "S2POS";
	public static final String S3POS_ELEMENT_NAME = "S3POS";
	public static final String S5POS_ELEMENT_NAME = "S5POS";
	public static final String S6POS_ELEMENT_NAME = "S6POS";

	public static final String REVB_ELEMENT_NAME = "REVB";
	public static final String REVH_ELEMENT_NAME = "REVH";
	public static final String REVL_ELEMENT_NAME = "REVL";
	public static final String MOTORSPEEDP_ELEMENT_NAME = "MOTORSPEEDPRESS";
	public static final String MOTORSPEEDR_ELEMENT_NAME = "MOTORSPEEDRELESE";
	public static final String REFVEHICLESPEED_ELEMENT_NAME = "REFVEHICLESPEED";
	public static final String ACCELRAIZERATE_ELEMENT_NAME = "ACCELRAIZERATE";
	public static final String MOTORGAIN1_ELEMENT_NAME = "MOTORGAIN1";
	public static final String MOTORGAIN2_ELEMENT_NAME = "MOTORGAIN2";
	public static final String MOTORGAIN3_ELEMENT_NAME = "MOTORGAIN3";

	public static final String MOTORGAIN5_ELEMENT_NAME = "MOTORGAIN5";
	public static final String MOTORGAIN6_ELEMENT_NAME = "MOTORGAIN6";
	public static final String MOTORDEADZONE_ELEMENT_NAME = "MOTORDEADZONE";
	/**
	 * parse falls back to 0 for these three when their "value" attribute is missing; the other
	 * children have no such fallback.
	 */
	public static final String MOTORACCHI_ELEMENT_NAME = "MOTOR_ACC_HI";
	public static final String MOTORACCMIDDLE_ELEMENT_NAME = "MOTOR_ACC_MIDDLE";
	public static final String MOTORACCLOW_ELEMENT_NAME = "MOTOR_ACC_LOW";

	public ACContext getACC_ECO_Auto() {
		return mACC_ECO_Auto;
	}

	public ACContext getACC_ECO_Lounch() {
		return mACC_ECO_Lounch;
	}

	public ACContext getACC_Racing_Auto() {
		return mACC_Racing_Auto;
	}

	public ACContext getACC_Racing_Lounch() {
		return mACC_Racing_Lounch;
	}

	/**
	 * Slots start null and are only filled by parse, so the getters return null until a matching
	 * block has been read.
	 */
	public SaxHandler(Context context) {
		mContext = context;
		mACC_ECO_Auto = null;
		mACC_ECO_Lounch = null;
		mACC_Racing_Auto = null;
		mACC_Racing_Lounch = null;
	}

	public String getPatternName() {
		return mPatternName;
	}

	public String getEngineSpeedRate() {
		return mEngineSpeedRate;
	}

	public String getVhicleSpeedRate() {
		return mVhicleSpeedRate;
	}

	/**
	 * Registers all listeners first, then runs a single Xml.parse; listeners fire in document
	 * order while the stream is read. Any exception, such as malformed XML or a non-numeric value,
	 * is printed and swallowed, so fields set before the failure keep their values, later ones
	 * stay unset, and the caller gets no sign of the error.
	 */
	public void parse(InputStream inStream) {
		RootElement root = new RootElement(ROOT_ELEMENT_NAME);
		// getChild matches only direct children of Root; elements with these names at other depths
		// are ignored.
		Element fileName = root.getChild(FILENAME_ELEMENT_NAME);
		fileName.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {

				// Attributes.getValue returns null when the attribute is absent, so mPatternName
				// can end up null.
				mPatternName = attr.getValue("value");
			}
		});

		Element enginePulse = root.getChild(ENGINEPULSE_ELEMENT_NAME);
		enginePulse.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				mEngineSpeedRate = attr.getValue("value");
			}
		});

		Element vhiclePulse = root.getChild(VEHICLEPULSE_ELEMENT_NAME);
		vhiclePulse.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				mVhicleSpeedRate = attr.getValue("value");
			}
		});

		Element group = root.getChild(GROUPANDPATTERN_ELEMENT_NAME);
		group.setStartElementListener(new StartElementListener() {
			public void start(Attributes aGroup) {
				// A new object per block keeps each slot its own instance; reusing one would make
				// all four slots point at the last block read.
				mResult = new ACContext();

				mResult.setGroup(aGroup.getValue("group"));
				mResult.setPattern(aGroup.getValue("pattern"));

			}
		});
		
		group.setEndElementListener(new EndElementListener() {
			public void end() {
				// If the block lacked a "group" or "pattern" attribute these are null and the
				// equals call below throws, which ends the whole parse through the catch in parse.
				String group = mResult.getGroup();
				String pattern = mResult.getPattern();
				
				// Exact, case-sensitive match against the resource text; for example a block whose
				// group equals group_ECO and whose pattern equals pattern_Lounch lands in
				// mACC_ECO_Lounch. Any other combination is built but then dropped.
				if (group.equals(
					mContext.getResources().getText(R.string.group_ECO).toString())){
					if (pattern.equals(
							mContext.getResources().getText(R.string.pattern_Auto).toString())){
						mACC_ECO_Auto = mResult;
					}
					else if (pattern.equals(
							mContext.getResources().getText(R.string.pattern_Lounch).toString())){
						mACC_ECO_Lounch = mResult;
					}
				}
				else if (group.equals(
						mContext.getResources().getText(R.string.group_Racing).toString())){
					if (pattern.equals(
							mContext.getResources().getText(R.string.pattern_Auto).toString())){
						mACC_Racing_Auto = mResult;
					}
					else if (pattern.equals(
							mContext.getResources().getText(R.string.pattern_Lounch).toString())){
						mACC_Racing_Lounch = mResult;
					}
				}
			}
		});

		// Integer.parseInt accepts only a plain decimal integer: "-12" gives -12, while "1.5", an
		// empty string or a missing attribute throws NumberFormatException and aborts the rest of
		// the parse.
		Element s1pos = group.getChild(S1POS_ELEMENT_NAME);
		s1pos.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setS1pos(value);
			}
		});

		// Same handling as S1POS; each of these listeners writes one int into the current block,
		// and an element that is missing leaves that field at whatever ACContext starts it with.
		Element s2pos = group.getChild(S2POS_ELEMENT_NAME);
		s2pos.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setS2pos(value);
			}
		});

		Element s3pos = group.getChild(S3POS_ELEMENT_NAME);
		s3pos.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setS3pos(value);
			}
		});

		Element s5pos = group.getChild(S5POS_ELEMENT_NAME);
		s5pos.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setS5pos(value);
			}
		});

		Element s6pos = group.getChild(S6POS_ELEMENT_NAME);
		s6pos.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setS6pos(value);
			}
		});

		Element revb = group.getChild(REVB_ELEMENT_NAME);
		revb.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setRevB(value);
			}
		});

		Element revh = group.getChild(REVH_ELEMENT_NAME);
		revh.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setRevH(value);
			}
		});

		Element revl = group.getChild(REVL_ELEMENT_NAME);
		revl.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setRevL(value);
			}
		});

		// Same parseInt rule as above; a repeated element inside one block simply overwrites the
		// earlier value.
		Element motorspeedp = group.getChild(MOTORSPEEDP_ELEMENT_NAME);
		motorspeedp.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setMotorSpeedPress(value);
			}
		});

		Element motorspeedr = group.getChild(MOTORSPEEDR_ELEMENT_NAME);
		motorspeedr.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setMotorSpeedRelese(value);
			}
		});

		Element refvehiclespeed = group.getChild(REFVEHICLESPEED_ELEMENT_NAME);
		refvehiclespeed.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setRefVehicleSpeed(value);
			}
		});

		Element accelraizerate = group.getChild(ACCELRAIZERATE_ELEMENT_NAME);
		accelraizerate.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setAccelRaizeRate(value);
			}
		});

		Element motorgain1 = group.getChild(MOTORGAIN1_ELEMENT_NAME);
		motorgain1.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setMotorGain1(value);
			}
		});

		Element motorgain2 = group.getChild(MOTORGAIN2_ELEMENT_NAME);
		motorgain2.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setMotorGain2(value);
			}
		});

		Element motorgain3 = group.getChild(MOTORGAIN3_ELEMENT_NAME);
		motorgain3.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setMotorGain3(value);
			}
		});

		Element motorgain5 = group.getChild(MOTORGAIN5_ELEMENT_NAME);
		motorgain5.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setMotorGain5(value);
			}
		});

		Element motorgain6 = group.getChild(MOTORGAIN6_ELEMENT_NAME);
		motorgain6.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setMotorGain6(value);
			}
		});

		Element motordeadzone = group.getChild(MOTORDEADZONE_ELEMENT_NAME);
		motordeadzone.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				int value = Integer.parseInt(attr.getValue("value"));
				mResult.setMotorDeadZone(value);
			}
		});

		// Missing attribute yields 0 here instead of an exception; a present but non-numeric value
		// still throws.
		Element motoraccHi = group.getChild(MOTORACCHI_ELEMENT_NAME);
		motoraccHi.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				String strValue = attr.getValue("value");
				if (strValue != null){
					int value = Integer.parseInt(strValue);
					mResult.setMotorAccHi(value);
				}
				else{
					mResult.setMotorAccHi(0);	
				}
				
			}
		});

		// Same null-to-0 fallback as MOTOR_ACC_HI.
		Element motoraccMiddle = group.getChild(MOTORACCMIDDLE_ELEMENT_NAME);
		motoraccMiddle.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				String strValue = attr.getValue("value");
				if (strValue != null){
					int value = Integer.parseInt(strValue);
					mResult.setMotorAccMiddle(value);
				}
				else{
					mResult.setMotorAccMiddle(0);	
				}
			}
		});

		// Same null-to-0 fallback as MOTOR_ACC_HI.
		Element motoraccLow = group.getChild(MOTORACCLOW_ELEMENT_NAME);
		motoraccLow.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				String strValue = attr.getValue("value");
				if (strValue != null){
					int value = Integer.parseInt(strValue);
					mResult.setMotorAccLow(value);
				}
				else{
					mResult.setMotorAccLow(0);	
				}
			}
		});

		try {
			// The stream is decoded as UTF-8 whatever its XML declaration says; getContentHandler
			// ties the listeners above to the parser.
			Xml.parse(inStream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {

			e.printStackTrace();
		}
		return;
	}

	/**
	 * Builds the whole document in memory and returns it as a string. Every entry of accs is
	 * written in list order, duplicates included, though parse keeps only the last block per
	 * group/pattern pair. An empty list gives a Root holding just the three header elements.
	 * Unlike parse, failures here are rethrown wrapped in a RuntimeException.
	 */
	public String getACC2XML(String fileName, ArrayList<ACContext> accs, String engSpdRate, String vehSpdRate){
	    StringWriter writer = new StringWriter();
	    XmlSerializer serializer = Xml.newSerializer();
	    try {
	        serializer.setOutput(writer);
	        // Declares UTF-8 with standalone="yes", matching the encoding parse forces.
	        serializer.startDocument("UTF-8", true);
	        serializer.startTag("", ROOT_ELEMENT_NAME);
	        // Header elements go first; parse does not depend on this order, since its listeners
	        // are keyed by tag name.
	        serializer.startTag("", FILENAME_ELEMENT_NAME);
	        serializer.attribute("", "value", fileName);
	        serializer.endTag("", FILENAME_ELEMENT_NAME);
	        serializer.startTag("", ENGINEPULSE_ELEMENT_NAME);
	        serializer.attribute("", "value", engSpdRate);
	        serializer.endTag("", ENGINEPULSE_ELEMENT_NAME);
	        serializer.startTag("", VEHICLEPULSE_ELEMENT_NAME);
	        serializer.attribute("", "value", vehSpdRate);
	        serializer.endTag("", VEHICLEPULSE_ELEMENT_NAME);

	        // One GROUPANDPATTERN element per entry, with group and pattern as attributes so the
	        // end listener in parse can route it back into a slot.
	        for(int i = 0; i < accs.size(); i++){
	        	ACContext acc = accs.get(i);
	        	serializer.startTag("", GROUPANDPATTERN_ELEMENT_NAME);
		        serializer.attribute("", "group", acc.getGroup());
		        serializer.attribute("", "pattern", acc.getPattern());

	        	serializer.startTag("", S1POS_ELEMENT_NAME);
	        	// String.valueOf writes the int in plain decimal, the form Integer.parseInt reads
	        	// back in parse.
	        	serializer.attribute("", "value", String.valueOf(acc.getS1pos()));
		        serializer.endTag("", S1POS_ELEMENT_NAME);
	        	serializer.startTag("", S2POS_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getS2pos()));
		        serializer.endTag("", S2POS_ELEMENT_NAME);
	        	serializer.startTag("", S3POS_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getS3pos()));
		        serializer.endTag("", S3POS_ELEMENT_NAME);
	        	serializer.startTag("", S5POS_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getS5pos()));
		        serializer.endTag("", S5POS_ELEMENT_NAME);
	        	serializer.startTag("", S6POS_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getS6pos()));
		        serializer.endTag("", S6POS_ELEMENT_NAME);
	        	serializer.startTag("", REVB_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getRevB()));
		        serializer.endTag("", REVB_ELEMENT_NAME);
	        	serializer.startTag("", REVH_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getRevH()));
		        serializer.endTag("", REVH_ELEMENT_NAME);
	        	serializer.startTag("", REVL_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getRevL()));
		        serializer.endTag("", REVL_ELEMENT_NAME);
	        	serializer.startTag("", MOTORSPEEDP_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getMotorSpeedPress()));
		        serializer.endTag("", MOTORSPEEDP_ELEMENT_NAME);
	        	serializer.startTag("", MOTORSPEEDR_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getMotorSpeedRelese()));
		        serializer.endTag("", MOTORSPEEDR_ELEMENT_NAME);
	        	serializer.startTag("", REFVEHICLESPEED_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getRefVehicleSpeed()));
		        serializer.endTag("", REFVEHICLESPEED_ELEMENT_NAME);
	        	serializer.startTag("", ACCELRAIZERATE_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getAccelRaizeRate()));
		        serializer.endTag("", ACCELRAIZERATE_ELEMENT_NAME);
	        	serializer.startTag("", MOTORGAIN1_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getMotorGain1()));
		        serializer.endTag("", MOTORGAIN1_ELEMENT_NAME);
	        	serializer.startTag("", MOTORGAIN2_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getMotorGain2()));
		        serializer.endTag("", MOTORGAIN2_ELEMENT_NAME);
	        	serializer.startTag("", MOTORGAIN3_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getMotorGain3()));
		        serializer.endTag("", MOTORGAIN3_ELEMENT_NAME);
	        	serializer.startTag("", MOTORGAIN5_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getMotorGain5()));
		        serializer.endTag("", MOTORGAIN5_ELEMENT_NAME);
	        	serializer.startTag("", MOTORGAIN6_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getMotorGain6()));
		        serializer.endTag("", MOTORGAIN6_ELEMENT_NAME);
	        	serializer.startTag("", MOTORDEADZONE_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getMotorDeadZone()));
		        serializer.endTag("", MOTORDEADZONE_ELEMENT_NAME);
	        	// Always written with a value, so a file produced here never relies on the 0
	        	// fallback that parse applies to these three elements.
	        	serializer.startTag("", MOTORACCHI_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getMotorAccHi()));
		        serializer.endTag("", MOTORACCHI_ELEMENT_NAME);
	        	serializer.startTag("", MOTORACCMIDDLE_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getMotorAccMiddle()));
		        serializer.endTag("", MOTORACCMIDDLE_ELEMENT_NAME);
	        	serializer.startTag("", MOTORACCLOW_ELEMENT_NAME);
	        	serializer.attribute("", "value", String.valueOf(acc.getMotorAccLow()));
		        serializer.endTag("", MOTORACCLOW_ELEMENT_NAME);

		        serializer.endTag("", GROUPANDPATTERN_ELEMENT_NAME);
	        }

	        // Closing Root and ending the document must follow the loop; endDocument flushes any
	        // open content into the writer.
	        serializer.endTag("", ROOT_ELEMENT_NAME);
	        serializer.endDocument();

	        // The StringWriter holds the complete XML only after endDocument, so the result is
	        // taken here.
	        return writer.toString();
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    }
	}
}
