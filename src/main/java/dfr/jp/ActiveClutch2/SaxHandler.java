/*
 * Reads and writes an XML settings document whose Root holds FILENAME, ENGINEPULSE and
 * VEHICLEPULSE header values plus GROUPANDPATTERN blocks of integer settings. parse builds an
 * android.sax element tree whose listeners store the header strings in fields and fill one
 * ACContext per block through the shared mResult field. When a block ends, it is filed into one of
 * four slots chosen by its group and pattern. getACC2XML writes the same layout back from a list
 * of ACContext objects. The getters return null until parse has run and found the matching
 * elements.
 */
package dfr.jp.ActiveClutch2;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * The XML events are handled by the listeners on the element tree built in parse, not by
 * overridden DefaultHandler callbacks.
 */
public class SaxHandler extends DefaultHandler {
	/**
	 * Both parse and getACC2XML use these names, so changing one changes both the reader and the
	 * writer, and previously written files would no longer match.
	 */
	public static final String ROOT_ELEMENT_NAME = "Root";
	public static final String FILENAME_ELEMENT_NAME = "FILENAME";
	public static final String ENGINEPULSE_ELEMENT_NAME = "ENGINEPULSE";
	public static final String VEHICLEPULSE_ELEMENT_NAME = "VEHICLEPULSE";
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
	 * These three are the only block children whose missing value attribute parse tolerates.
	 */
	public static final String MOTORACCHI_ELEMENT_NAME = "MOTOR_ACC_HI";
	public static final String MOTORACCMIDDLE_ELEMENT_NAME = "MOTOR_ACC_MIDDLE";
	public static final String MOTORACCLOW_ELEMENT_NAME = "MOTOR_ACC_LOW";
	
	private Context mContext;
	/**
	 * Holds the ACContext of the block being read. The GROUPANDPATTERN start listener replaces it,
	 * the child listeners write into it, and the end listener files it into a slot.
	 */
	private ACContext	mResult;
	
	// モード入れるやつ
	private ACContext	mACC_ECO_Auto;
	/**
	 * Each slot keeps the last block whose group and pattern matched. A later duplicate block
	 * replaces an earlier one, and a slot stays null if no block matched.
	 */
	private ACContext	mACC_ECO_Lounch;
	private ACContext	mACC_Racing_Auto;
	private ACContext	mACC_Racing_Lounch;
	
	/**
	 * Each of these stays null if its element or its value attribute is absent, because SAX
	 * Attributes.getValue returns null for a missing attribute.
	 */
	private String mPatternName;
	private String mEngineSpeedRate;
	private String mVhicleSpeedRate;
	
	/**
	 * Null until parse has completed a block whose group and pattern match the ECO and Auto
	 * resource strings.
	 */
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
	 * The context is used only in parse, to look up the group and pattern resource strings when a
	 * block ends.
	 */
	public SaxHandler(Context context) {
		mContext = context;
	
		// 初期化
		mACC_ECO_Auto =  null;
		mACC_ECO_Lounch =  null;
		mACC_Racing_Auto =  null;
		mACC_Racing_Lounch =  null;
	}
	
	// pattern名
	public String getPatternName() {
		return mPatternName;
	}
	// エンジン回転数 pulse
	public String getEngineSpeedRate() {
		return mEngineSpeedRate;
	}
	// 車両速度 pulse
	public String getVhicleSpeedRate() {
		return mVhicleSpeedRate;
	}
	
	/**
	 * Reading stops at the first exception, such as a NumberFormatException from a missing or
	 * non-numeric integer value. The exception is only printed, so the caller gets no signal, and
	 * fields and slots keep whatever was stored before the failure.
	 */
	public void parse(InputStream inStream) {
		// 要素の定義
		RootElement root = new RootElement(ROOT_ELEMENT_NAME);
		
		// FILENAME name
		Element fName = root.getChild(FILENAME_ELEMENT_NAME);
		// Only a FILENAME that is a direct child of Root is matched; the same element nested
		// elsewhere is ignored.
		fName.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				mPatternName = attributes.getValue("value");
			}
		});
		
		// エンジン回転数 pulse
		Element epulse = root.getChild(ENGINEPULSE_ELEMENT_NAME);
		epulse.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				mEngineSpeedRate = attributes.getValue("value");
			}
		});
		
		// 車両速度 pulse
		Element vpulse = root.getChild(VEHICLEPULSE_ELEMENT_NAME);
		vpulse.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				mVhicleSpeedRate = attributes.getValue("value");
			}
		});
		
		// GroupAndPattern
		Element groupAndPattern = root.getChild(GROUPANDPATTERN_ELEMENT_NAME);
		// A fresh ACContext per block keeps values from one block from leaking into the next. The
		// group and pattern may be null if those attributes are absent.
		groupAndPattern.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// 一旦部品集めてから集約する
				mResult = new ACContext();
				mResult.setGroup(attributes.getValue("group"));
				mResult.setPattern(attributes.getValue("pattern"));
			}
		});
		
		// 終端なので全部設定終わった
		groupAndPattern.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// The block is filed only at its end tag, so every child setter has already run by
				// then.
				String group = mResult.getGroup();
				String pattern = mResult.getPattern();
				
				// The match is an exact string comparison against resource text. For example,
				// group equal to group_ECO and pattern equal to pattern_Lounch stores the block in
				// mACC_ECO_Lounch. Any other combination drops the block without notice. A missing
				// group attribute leaves group null, so equals throws and ends parsing.
				if (group.equals(mContext.getResources().getText(R.string.group_ECO).toString())) {
					if (pattern.equals(mContext.getResources().getText(R.string.pattern_Auto).toString())) {
						mACC_ECO_Auto = mResult;
					} else if (pattern.equals(mContext.getResources().getText(R.string.pattern_Lounch).toString())) {
						mACC_ECO_Lounch = mResult;
					}
				} else if (group.equals(mContext.getResources().getText(R.string.group_Racing).toString())) {
					if (pattern.equals(mContext.getResources().getText(R.string.pattern_Auto).toString())) {
						mACC_Racing_Auto = mResult;
					} else if (pattern.equals(mContext.getResources().getText(R.string.pattern_Lounch).toString())) {
						mACC_Racing_Lounch = mResult;
					}
				}
			
			}
		});
		// S1POS
		groupAndPattern.getChild(S1POS_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				// The child listeners are registered only under GROUPANDPATTERN, so mResult is
				// already set when they fire. If a child element is absent, its setter is simply
				// not called for that block, while a present element without a value attribute
				// makes parseInt throw.
				int s1pos = Integer.parseInt(attributes.getValue("value"));
				mResult.setS1pos(s1pos);
			}
		});				

		// S2POS
		groupAndPattern.getChild(S2POS_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int s2pos = Integer.parseInt(attributes.getValue("value"));
				mResult.setS2pos(s2pos);
			}
		});				
		
		// S3POS
		groupAndPattern.getChild(S3POS_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int s3pos = Integer.parseInt(attributes.getValue("value"));
				mResult.setS3pos(s3pos);
			}
		});				
		
		// S5POS
		groupAndPattern.getChild(S5POS_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int s5pos = Integer.parseInt(attributes.getValue("value"));
				mResult.setS5pos(s5pos);
			}
		});				
		
		// S6POS
		groupAndPattern.getChild(S6POS_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int s6pos = Integer.parseInt(attributes.getValue("value"));
				mResult.setS6pos(s6pos);
			}
		});				
		
		// REVB
		groupAndPattern.getChild(REVB_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int revB = Integer.parseInt(attributes.getValue("value"));
				// Stored values are divided by ten with integer division, which drops the last
				// digit. For example, 4505 becomes 450, and getACC2XML multiplies it back to 4500.
				mResult.setRevB(revB / 10);
			}
		});				
		
		// REVH
		groupAndPattern.getChild(REVH_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int revH = Integer.parseInt(attributes.getValue("value"));
				// Same tenfold scaling as REVB: 3000 in the file becomes 300 in memory.
				mResult.setRevH(revH / 10);
			}
		});				
		
		// REVL
		groupAndPattern.getChild(REVL_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int revL = Integer.parseInt(attributes.getValue("value"));
				// Same tenfold scaling as REVB: 1205 becomes 120.
				mResult.setRevL(revL / 10);
			}
		});				

		// MOTORSPEEDPRESS
		groupAndPattern.getChild(MOTORSPEEDP_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int motorSpeedPress = Integer.parseInt(attributes.getValue("value"));
				// No scaling is applied to this or any of the remaining integers; the file value
				// is stored as read.
				mResult.setMotorSpeedPress(motorSpeedPress);
			}
		});				
		
		// MOTORSPEEDRELESE
		groupAndPattern.getChild(MOTORSPEEDR_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int motorSpeedRelese = Integer.parseInt(attributes.getValue("value"));
				mResult.setMotorSpeedRelese(motorSpeedRelese);
			}
		});				
		
		// REFVEHICLESPEED
		groupAndPattern.getChild(REFVEHICLESPEED_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int refVehicleSpeed = Integer.parseInt(attributes.getValue("value"));
				mResult.setRefVehicleSpeed(refVehicleSpeed);
			}
		});				
		
		// ACCELRAIZERATE
		groupAndPattern.getChild(ACCELRAIZERATE_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int accelRaizeRate = Integer.parseInt(attributes.getValue("value"));
				mResult.setAccelRaizeRate(accelRaizeRate);
			}
		});				
				
		// MOTORGAIN1
		groupAndPattern.getChild(MOTORGAIN1_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int motorGain1 = Integer.parseInt(attributes.getValue("value"));
				mResult.setMotorGain1(motorGain1);
			}
		});				
		
		// MOTORGAIN2
		groupAndPattern.getChild(MOTORGAIN2_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int motorGain2 = Integer.parseInt(attributes.getValue("value"));
				mResult.setMotorGain2(motorGain2);
			}
		});				
		
		// MOTORGAIN3
		groupAndPattern.getChild(MOTORGAIN3_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int motorGain3 = Integer.parseInt(attributes.getValue("value"));
				mResult.setMotorGain3(motorGain3);
			}
		});				
		
		// MOTORGAIN5
		groupAndPattern.getChild(MOTORGAIN5_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int motorGain5 = Integer.parseInt(attributes.getValue("value"));
				mResult.setMotorGain5(motorGain5);
			}
		});				
		
		// MOTORGAIN6
		groupAndPattern.getChild(MOTORGAIN6_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int motorGain6 = Integer.parseInt(attributes.getValue("value"));
				mResult.setMotorGain6(motorGain6);
			}
		});				
		
		// MOTORDEADZONE
		groupAndPattern.getChild(MOTORDEADZONE_ELEMENT_NAME).setStartElementListener(new StartElementListener() {		
			@Override
			public void start(Attributes attributes) {
				int motorDeadZone = Integer.parseInt(attributes.getValue("value"));
				mResult.setMotorDeadZone(motorDeadZone);
			}
		});
	
		// MOTORACCHI
		groupAndPattern.getChild(MOTORACCHI_ELEMENT_NAME).setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Unlike the other children, a missing value attribute stores 0 here instead of
				// failing. A present but non-numeric value still throws.
				String strValue = attributes.getValue("value");
				if (strValue != null) {
					int value = Integer.parseInt(strValue);
					mResult.setMotorAccHi(value);
				} else {
					// 値が無い場合はダミーを突っ込む
					mResult.setMotorAccHi(0);
				}
			}
		});

		// MOTORACCmiddle
		groupAndPattern.getChild(MOTORACCMIDDLE_ELEMENT_NAME).setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Same null-to-0 rule as MOTOR_ACC_HI.
				String strValue = attributes.getValue("value");
				if (strValue != null) {
					int value = Integer.parseInt(strValue);
					mResult.setMotorAccMiddle(value);
				} else {
					// 値が無い場合はダミーを突っ込む
					mResult.setMotorAccMiddle(0);
				}
			}
		});
	
		// MOTORACCLow
		groupAndPattern.getChild(MOTORACCLOW_ELEMENT_NAME).setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Same null-to-0 rule as MOTOR_ACC_HI.
				String strValue = attributes.getValue("value");
				if (strValue != null) {
					int value = Integer.parseInt(strValue);
					mResult.setMotorAccLow(value);
				} else {
					// 値が無い場合はダミーを突っ込む
					mResult.setMotorAccLow(0);
				}
			}
		});

		// 解析の実行
		try {
			// The content handler from root dispatches to the listeners above by element path, and
			// elements without a registered listener are skipped. Input is read as UTF-8, matching
			// the encoding getACC2XML declares.
			Xml.parse(inStream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Produces the layout parse reads: the three header strings, then one GROUPANDPATTERN block
	 * per list entry in list order. An empty list yields just the headers. Unlike parse, any
	 * serializer error is rethrown as a RuntimeException.
	 */
	public String getACC2XML(String fname, ArrayList<ACContext> acctx, String epulse, String vpulse) {
		StringWriter writer = new StringWriter();
	    XmlSerializer xmlSerializer = Xml.newSerializer();

	    try {
	        xmlSerializer.setOutput(writer);

	        // UTF-8 here matches the encoding parse reads with, so the output can be fed straight
	        // back into parse.
	        xmlSerializer.startDocument("UTF-8", true);

	    		xmlSerializer.startTag("", ROOT_ELEMENT_NAME);
	    		xmlSerializer.startTag("", FILENAME_ELEMENT_NAME);
	    			// parse reads this value back into mPatternName.
	    			xmlSerializer.attribute("", "value", fname);
	    		xmlSerializer.endTag("", FILENAME_ELEMENT_NAME);
	    		xmlSerializer.startTag("", ENGINEPULSE_ELEMENT_NAME);
	    			xmlSerializer.attribute("", "value", epulse);
	    		xmlSerializer.endTag("", ENGINEPULSE_ELEMENT_NAME);
	    		xmlSerializer.startTag("", VEHICLEPULSE_ELEMENT_NAME);
	    			xmlSerializer.attribute("", "value", vpulse);
	    		xmlSerializer.endTag("", VEHICLEPULSE_ELEMENT_NAME);
	    		// Every block is written with all of its children, so a file produced here can be
	    		// read back through every child listener in parse.
	    		for(int i = 0;i < acctx.size();i++) {
	    			ACContext ctx = acctx.get(i);
	    			
	    			xmlSerializer.startTag("", GROUPANDPATTERN_ELEMENT_NAME);
	    				// Group and pattern must match the resource strings for parse to file this
	    				// block into a slot when it is read back.
	    				xmlSerializer.attribute("", "group", ctx.getGroup());
	    				xmlSerializer.attribute("", "pattern", ctx.getPattern());
	    				
	    				xmlSerializer.startTag("", S1POS_ELEMENT_NAME);
	    				xmlSerializer.attribute("", "value", String.valueOf(ctx.getS1pos()));
		    			xmlSerializer.endTag("", S1POS_ELEMENT_NAME);
	    				xmlSerializer.startTag("", S2POS_ELEMENT_NAME);
	    					xmlSerializer.attribute("", "value", String.valueOf(ctx.getS2pos()));
			    		xmlSerializer.endTag("", S2POS_ELEMENT_NAME);
	    				xmlSerializer.startTag("", S3POS_ELEMENT_NAME);
				    		xmlSerializer.attribute("", "value", String.valueOf(ctx.getS3pos()));
				    	xmlSerializer.endTag("", S3POS_ELEMENT_NAME);
				    	xmlSerializer.startTag("", S5POS_ELEMENT_NAME);
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getS5pos()));
				    	xmlSerializer.endTag("", S5POS_ELEMENT_NAME);
			    		xmlSerializer.startTag("", S6POS_ELEMENT_NAME);
		    				xmlSerializer.attribute("", "value", String.valueOf(ctx.getS6pos()));
				    	xmlSerializer.endTag("", S6POS_ELEMENT_NAME);
				    	xmlSerializer.startTag("", REVB_ELEMENT_NAME);
			    			// Reverses the division in parse: an in-memory 450 is written as 4500.
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getRevB() * 10));
				    	xmlSerializer.endTag("", REVB_ELEMENT_NAME);
				    	xmlSerializer.startTag("", REVH_ELEMENT_NAME);
			    			// Same tenfold scaling as REVB.
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getRevH() * 10));
				    	xmlSerializer.endTag("", REVH_ELEMENT_NAME);
				    	xmlSerializer.startTag("", REVL_ELEMENT_NAME);
			    			// Same tenfold scaling as REVB.
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getRevL() * 10));
				    	xmlSerializer.endTag("", REVL_ELEMENT_NAME);
				    	xmlSerializer.startTag("", MOTORSPEEDP_ELEMENT_NAME);
			    			// Written unscaled, matching how parse stores it.
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getMotorSpeedPress()));
				    	xmlSerializer.endTag("", MOTORSPEEDP_ELEMENT_NAME);
				    	xmlSerializer.startTag("", MOTORSPEEDR_ELEMENT_NAME);
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getMotorSpeedRelese()));
				    	xmlSerializer.endTag("", MOTORSPEEDR_ELEMENT_NAME);
				    	xmlSerializer.startTag("", REFVEHICLESPEED_ELEMENT_NAME);
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getRefVehicleSpeed()));
				    	xmlSerializer.endTag("", REFVEHICLESPEED_ELEMENT_NAME);
				    	xmlSerializer.startTag("", ACCELRAIZERATE_ELEMENT_NAME);
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getAccelRaizeRate()));
				    	xmlSerializer.endTag("", ACCELRAIZERATE_ELEMENT_NAME);
				    	xmlSerializer.startTag("", MOTORGAIN1_ELEMENT_NAME);
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getMotorGain1()));
				    	xmlSerializer.endTag("", MOTORGAIN1_ELEMENT_NAME);
				    	xmlSerializer.startTag("", MOTORGAIN2_ELEMENT_NAME);
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getMotorGain2()));
				    	xmlSerializer.endTag("", MOTORGAIN2_ELEMENT_NAME);
				    	xmlSerializer.startTag("", MOTORGAIN3_ELEMENT_NAME);
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getMotorGain3()));
				    	xmlSerializer.endTag("", MOTORGAIN3_ELEMENT_NAME);
				    	xmlSerializer.startTag("", MOTORGAIN5_ELEMENT_NAME);
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getMotorGain5()));
				    	xmlSerializer.endTag("", MOTORGAIN5_ELEMENT_NAME);
				    	xmlSerializer.startTag("", MOTORGAIN6_ELEMENT_NAME);
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getMotorGain6()));
				    	xmlSerializer.endTag("", MOTORGAIN6_ELEMENT_NAME);
				    	xmlSerializer.startTag("", MOTORDEADZONE_ELEMENT_NAME);
			    			xmlSerializer.attribute("", "value", String.valueOf(ctx.getMotorDeadZone()));
				    	xmlSerializer.endTag("", MOTORDEADZONE_ELEMENT_NAME);
				    	
				    	// ここからMotorACC部分
				    	xmlSerializer.startTag("", MOTORACCHI_ELEMENT_NAME);
				    		// These are always written with a value attribute, so files produced
				    		// here never take the null-to-0 path in parse.
				    		xmlSerializer.attribute("", "value", String.valueOf(ctx.getMotorAccHi()));
				    	xmlSerializer.endTag("", MOTORACCHI_ELEMENT_NAME);
				    	xmlSerializer.startTag("", MOTORACCMIDDLE_ELEMENT_NAME);
				    		xmlSerializer.attribute("", "value", String.valueOf(ctx.getMotorAccMiddle()));
				    	xmlSerializer.endTag("", MOTORACCMIDDLE_ELEMENT_NAME);
				    	xmlSerializer.startTag("", MOTORACCLOW_ELEMENT_NAME);
				    		xmlSerializer.attribute("", "value", String.valueOf(ctx.getMotorAccLow()));
				    	xmlSerializer.endTag("", MOTORACCLOW_ELEMENT_NAME);
				    	// ここまでMotorACC部分
	    			
	    			xmlSerializer.endTag("", GROUPANDPATTERN_ELEMENT_NAME);
	    		}    		
	    		// Root is closed only after every block, so all GROUPANDPATTERN elements are its
	    		// direct children, which is where parse looks for them.
	    		xmlSerializer.endTag("", ROOT_ELEMENT_NAME);

	        xmlSerializer.endDocument();
	        // The document is only returned as a string; storing it is up to the caller.
	        return writer.toString();
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    }
	}
}
