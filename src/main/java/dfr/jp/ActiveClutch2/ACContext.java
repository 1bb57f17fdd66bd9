/*
 * Holds one snapshot of a controller's live status and settings, and converts it to and from
 * packed byte arrays. SetReadArea decodes a 48-byte read area of status, SetWriteArea decodes a
 * 92-byte write area of settings, and GetWriteArea packs the settings back into that same 92-byte
 * layout, so a value read in, edited through a setter and written out keeps its slot. Every field
 * in both areas is a 16-bit value spread over four bytes, one hex digit (0..15) per byte, most
 * significant first, which is what GetWriteArea produces. Some pulse counts are turned into other
 * units by the cal* helpers using the caller's prmParam and speedParam; encoding must be given the
 * same parameters so the inverse helpers return pulses. GetValueFromACContext copies one
 * instance's fields into another.
 */
package dfr.jp.ActiveClutch2;

import android.annotation.SuppressLint;

/**
 * Fields are package-private, so GetValueFromACContext and other code in this package can read and
 * write them directly, bypassing the accessors.
 */
public class ACContext {
	String group;
	String pattern;
	/**
	 * Raw word from read-area bytes 0..3, set only by SetReadArea or by copying; there is no
	 * setter.
	 */
	int errorState;
	/**
	 * True only when the read-area word at bytes 4..7 decodes to zero; any nonzero digit there
	 * makes it false.
	 */
	boolean positioned;
	int nowPositionCode;
	int nowPositionValue;
	int targetPositionValue;
	/**
	 * Raw pulse word from read-area bytes 20..23; speedRPM is derived from it and is not
	 * recomputed when setSpeedPalse changes it.
	 */
	int speedPalse;
	int speedRPM;
	int enginePalse;
	/**
	 * Derived from enginePalse by calEnginePRM; setEnginePalse does not refresh it, so call
	 * resetEnginePRM after changing the pulse value or the conversion parameter.
	 */
	int enginePRM;
	int sposAdjust;
	int ctrlMode;
	/**
	 * Raw word from read-area bytes 40..43, with revXPRM as its converted form, kept in step the
	 * same way as enginePalse and enginePRM.
	 */
	int revX;
	int revXPRM;
	/**
	 * Has no accessor here; only GetValueFromACContext copies it.
	 */
	int engineRPM;
	/**
	 * These eight flags come from the low eight bits of the read-area word at bytes 32..35, one
	 * bit each, from bit 0 for isACC up to bit 7 for isNeutralSw.
	 */
	boolean isACC;
	boolean isAccelSW;
	boolean isBreakSW;
	boolean isClutchSW;
	boolean isStartSW;
	boolean isSideSW;
	boolean isSlopeSW;
	boolean isNeutralSw;
	/**
	 * s1pos..s6pos fill write-area bytes 0..23 in order, four bytes each, and are stored as raw
	 * words without conversion.
	 */
	int s1pos;
	int s2pos;
	int s3pos;
	/**
	 * Has no accessor here; it is set only by SetWriteArea or by copying, and written at bytes
	 * 12..15.
	 */
	int s4pos = 0;
	int s5pos;
	int s6pos;
	/**
	 * rev0 has no setter in this class. SetWriteArea decodes it from write-area bytes 24..27,
	 * GetWriteArea encodes it back there, and GetValueFromACContext copies it.
	 */
	int rev0 = 0;
	/**
	 * Stored in converted units: SetWriteArea passes the raw pulses through calEnginePRM and
	 * GetWriteArea turns them back with calEnginePaluse.
	 */
	int revB;
	int revL;
	int revH;
	/**
	 * The motor and accel settings below are stored as raw words and written back unchanged, apart
	 * from losing any bits above the low 16.
	 */
	int motorSpeedPress;
	int motorSpeedRelese;
	int motorDeadZone;
	int motorGain1;
	int motorGain2;
	int motorGain3 = 0;
	int motorGain4;
	int motorGain5;
	int motorGain6;
	int accelRaizeRate;
	int refVehicleSpeed;
	/**
	 * Only the low hex digit is exposed, through getSetPostion; it is not part of either byte
	 * area.
	 */
	int setPosition;
	/**
	 * Not read by SetWriteArea nor written by GetWriteArea; it only moves through its accessors
	 * and GetValueFromACContext.
	 */
	int motorAccHi;
	int motorAccMiddle;
	int motorAccLow;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public int getErrorState() {
		return errorState;
	}

	public boolean isPositioned() {
		return positioned;
	}

	public int getNowPositionCode() {
		return nowPositionCode;
	}

	public void setNowPositionCode(int positionCode) {
		this.nowPositionCode = positionCode;
	}

	public int getNowPositionValue() {
		return nowPositionValue;
	}

	public void setNowPositionValue(int positionValue) {
		this.nowPositionValue = positionValue;
	}

	public int getNowGainValue() {
		return nowGainValue;
	}

	/**
	 * Filled from read-area bytes 44..47 and has no setter.
	 */
	int nowGainValue;

	public int getTargetPositionValue() {
		return targetPositionValue;
	}

	public void setTargetPositionValue(int targetPositionValue) {
		this.targetPositionValue = targetPositionValue;
	}

	public int getSpeedPalse() {
		return speedPalse;
	}

	public void setSpeedPalse(int speedPalse) {
		this.speedPalse = speedPalse;
	}

	public int getEnginePalse() {
		return enginePalse;
	}

	public void setEnginePalse(int enginePalse) {
		this.enginePalse = enginePalse;
	}

	public int getEnginePRM() {
		return enginePRM;
	}

	public void setEnginePRM(int enginePRM) {
		this.enginePRM = enginePRM;
	}

	public int getSpeedRPM() {
		return speedRPM;
	}

	public void setSpeedRPM(int speedRPM) {
		this.speedRPM = speedRPM;
	}

	public int getSposAdjust() {
		return sposAdjust;
	}

	public void setSposAdjust(int sposAdjust) {
		this.sposAdjust = sposAdjust;
	}

	public int getCtrlMode() {
		return ctrlMode;
	}

	public void setCtrlMode(int ctrlMode) {
		this.ctrlMode = ctrlMode;
	}

	public int getRevX() {
		return revX;
	}

	public void setRevX(int revX) {
		this.revX = revX;
	}

	public int getRevXPRM() {
		return revXPRM;
	}

	public void setRevXPRM(int revXPRM) {
		this.revXPRM = revXPRM;
	}

	public boolean isACC() {
		return isACC;
	}

	public void setACC(boolean isACC) {
		this.isACC = isACC;
	}

	public boolean isAccelSW() {
		return isAccelSW;
	}

	public void setAccelSW(boolean isAccelSW) {
		this.isAccelSW = isAccelSW;
	}

	public boolean isBreakSW() {
		return isBreakSW;
	}

	public void setBreakSW(boolean isBreakSW) {
		this.isBreakSW = isBreakSW;
	}

	public boolean isClutchSW() {
		return isClutchSW;
	}

	public void setClutchSW(boolean isClutchSW) {
		this.isClutchSW = isClutchSW;
	}

	public boolean isStartSW() {
		return isStartSW;
	}

	public void setStartSW(boolean isStartSW) {
		this.isStartSW = isStartSW;
	}

	public boolean isSideSW() {
		return isSideSW;
	}

	public void setSideSW(boolean isSideSW) {
		this.isSideSW = isSideSW;
	}

	public boolean isSlopeSW() {
		return isSlopeSW;
	}

	public void setSlopeSW(boolean isSlopeSW) {
		this.isSlopeSW = isSlopeSW;
	}

	public boolean isNeutralSw() {
		return isNeutralSw;
	}

	public void setNeutralSw(boolean isNeutralSw) {
		this.isNeutralSw = isNeutralSw;
	}

	public int getS1pos() {
		return s1pos;
	}

	public void setS1pos(int s1pos) {
		this.s1pos = s1pos;
	}

	public int getS2pos() {
		return s2pos;
	}

	public void setS2pos(int s2pos) {
		this.s2pos = s2pos;
	}

	public int getS3pos() {
		return s3pos;
	}

	public void setS3pos(int s3pos) {
		this.s3pos = s3pos;
	}

	public int getS5pos() {
		return s5pos;
	}

	public void setS5pos(int s5pos) {
		this.s5pos = s5pos;
	}

	public int getS6pos() {
		return s6pos;
	}

	public void setS6pos(int s6pos) {
		this.s6pos = s6pos;
	}

	public int getRefVehicleSpeed() {
		return refVehicleSpeed;
	}

	public void setRefVehicleSpeed(int refVehicleSpeed) {
		this.refVehicleSpeed = refVehicleSpeed;
	}

	public int getRevB() {
		return revB;
	}

	public void setRevB(int revB) {
		this.revB = revB;
	}

	public int getRevL() {
		return revL;
	}

	public void setRevL(int revL) {
		this.revL = revL;
	}

	public int getRevH() {
		return revH;
	}

	public void setRevH(int revH) {
		this.revH = revH;
	}

	public int getMotorSpeedPress() {
		return motorSpeedPress;
	}

	public void setMotorSpeedPress(int motorSpeedPress) {
		this.motorSpeedPress = motorSpeedPress;
	}

	public int getMotorSpeedRelese() {
		return motorSpeedRelese;
	}

	public void setMotorSpeedRelese(int motorSpeedRelese) {
		this.motorSpeedRelese = motorSpeedRelese;
	}

	public int getMotorDeadZone() {
		return motorDeadZone;
	}

	public void setMotorDeadZone(int motorDeadZone) {
		this.motorDeadZone = motorDeadZone;
	}

	public int getMotorGain1() {
		return motorGain1;
	}

	public void setMotorGain1(int motorGain1) {
		this.motorGain1 = motorGain1;
	}

	public int getMotorGain2() {
		return motorGain2;
	}

	public void setMotorGain2(int motorGain2) {
		this.motorGain2 = motorGain2;
	}

	public int getMotorGain3() {
		return motorGain3;
	}

	public void setMotorGain3(int motorGain3) {
		this.motorGain3 = motorGain3;
	}

	public int getMotorGain4() {
		return motorGain4;
	}

	public void setMotorGain4(int motorGain4) {
		this.motorGain4 = motorGain4;
	}

	public int getMotorGain5() {
		return motorGain5;
	}

	public void setMotorGain5(int motorGain5) {
		this.motorGain5 = motorGain5;
	}

	public int getMotorGain6() {
		return motorGain6;
	}

	public void setMotorGain6(int motorGain6) {
		this.motorGain6 = motorGain6;
	}

	public int getAccelRaizeRate() {
		return accelRaizeRate;
	}

	public void setAccelRaizeRate(int accelRaizeRate) {
		this.accelRaizeRate = accelRaizeRate;
	}

	public int getMotorAccHi() {
		return motorAccHi;
	}

	public void setMotorAccHi(int value) {
		this.motorAccHi = value;
	}

	public int getMotorAccMiddle() {
		return motorAccMiddle;
	}

	public void setMotorAccMiddle(int value) {
		this.motorAccMiddle = value;
	}

	public int getMotorAccLow() {
		return motorAccLow;
	}

	public void setMotorAccLow(int value) {
		this.motorAccLow = value;
	}

	/**
	 * Wraps the low four bits of setPosition in a one-byte array; for example setPosition 0x1A
	 * gives {0x0A}, and anything above 15 loses its higher bits.
	 */
	public byte[] getSetPostion() {
		byte[] retVal = new byte[1];

		retVal[0] = (byte) (setPosition & 0x000f);

		return retVal;
	}

	public void setSetPosition(int setPosition) {
		this.setPosition = setPosition;
	}

	@SuppressLint("FloatMath")
	public int calEnginePRM(int paluse, float param) {
		int result = 0;

		// A zero pulse count returns 0 directly, so zero stays zero whatever param is.
		if (paluse != 0) {
			result = (int) Math.floor(paluse * 10 / param);
		}

		return result;
	}

	/**
	 * Reverse of calEnginePRM, used when encoding revB, revL and revH. calEnginePRM(123, 2.0)
	 * gives 615, and 615 comes back as 61.5 * 2.0 = 123.
	 */
	@SuppressLint("FloatMath")
	public int calEnginePaluse(int prm, float param) {
		int result = 0;

		if (prm != 0) {
			result = (int) Math.floor(prm / 10f * param);
		}

		return result;
	}

	private static final float ENGINEPALUSE_CONSTANT = 120000.0F;

	private static final float VEHICLEPALUSE_CONSTANT = 11302.982F;

	@SuppressLint("FloatMath")
	public int calVehicleSpeed(int paluse, float param) {
		int result = 0;

		// Zero pulses return 0 instead of dividing by zero, which in float would give infinity.
		if (paluse != 0) {
			result = (int) Math
					.floor(VEHICLEPALUSE_CONSTANT / (paluse * param));
		}

		return result;
	}

	@SuppressLint("FloatMath")
	public int calVehiclePaluse(int speed, float param) {
		int result = 0;

		if (speed != 0) {
			result = (int) Math
					.floor(VEHICLEPALUSE_CONSTANT / (speed * param));
		}

		return result;
	}

	/**
	 * Recomputes both converted engine values from the stored pulse words with a new parameter,
	 * without needing the read area again.
	 */
	public void resetEnginePRM(float param) {
		enginePRM = calEnginePRM(enginePalse, param);
		revXPRM = calEnginePRM(revX, param);
	}

	// リードエリアを取り込む
	public void SetReadArea(byte inData[], float prmParam, float speedParam) {
		// Each group of four bytes is read as hex digits; for example {1, 2, 3, 4} gives 4096 +
		// 512 + 48 + 4 = 4660, which is 0x1234.
		errorState = inData[0] * 4096 + inData[1] * 256
				+ inData[2] * 16 + inData[3];
		positioned = inData[4] * 4096 + inData[5] * 256
				+ inData[6] * 16 + inData[7] == 0;
		nowPositionCode = inData[8] * 4096 + inData[9] * 256
				+ inData[10] * 16 + inData[11];
		targetPositionValue = inData[12] * 4096 + inData[13] * 256
				+ inData[14] * 16 + inData[15];
		nowPositionValue = inData[16] * 4096 + inData[17] * 256
				+ inData[18] * 16 + inData[19];
		speedPalse = inData[20] * 4096 + inData[21] * 256
				+ inData[22] * 16 + inData[23];
		// Must come after speedPalse is decoded, since the conversion reads the field just set.
		speedRPM = calVehicleSpeed(speedPalse, speedParam);
		enginePalse = inData[24] * 4096 + inData[25] * 256
				+ inData[26] * 16 + inData[27];
		enginePRM = calEnginePRM(enginePalse, prmParam);
		sposAdjust = inData[28] * 4096 + inData[29] * 256
				+ inData[30] * 16 + inData[31];
		// The switch word is kept in a local and only its bits are stored; bits above the eighth
		// are ignored.
		int stWork = inData[32] * 4096 + inData[33] * 256
				+ inData[34] * 16 + inData[35];
		isACC = ((stWork & 0x0001) != 0);
		isAccelSW = ((stWork & 0x0002) != 0);
		isBreakSW = ((stWork & 0x0004) != 0);
		isClutchSW = ((stWork & 0x0008) != 0);
		isStartSW = ((stWork & 0x0010) != 0);
		isSideSW = ((stWork & 0x0020) != 0);
		isSlopeSW = ((stWork & 0x0040) != 0);
		isNeutralSw = ((stWork & 0x0080) != 0);
		ctrlMode = inData[36] * 4096 + inData[37] * 256
				+ inData[38] * 16 + inData[39];
		revX = inData[40] * 4096 + inData[41] * 256
				+ inData[42] * 16 + inData[43];
		// Uses the same prmParam as enginePRM, so both converted values share one scale.
		revXPRM = calEnginePRM(revX, prmParam);
		nowGainValue = inData[44] * 4096 + inData[45] * 256
				+ inData[46] * 16 + inData[47];

	}

	/**
	 * inData must hold at least 92 bytes. Most words are stored raw, but the words for rev0 and
	 * refVehicleSpeed are converted with speedParam, and those for revB, revL and revH with
	 * prmParam.
	 */
	public void SetWriteArea(byte inData[], float prmParam, float speedParam) {
		int work;

		// Gr1~Gr6位置姿勢
		s1pos = inData[0] * 4096 + inData[1] * 256
				+ inData[2] * 16 + inData[3];
		s2pos = inData[4] * 4096 + inData[5] * 256
				+ inData[6] * 16 + inData[7];
		s3pos = inData[8] * 4096 + inData[9] * 256
				+ inData[10] * 16 + inData[11];
		s4pos = inData[12] * 4096 + inData[13] * 256
				+ inData[14] * 16 + inData[15];
		s5pos = inData[16] * 4096 + inData[17] * 256
				+ inData[18] * 16 + inData[19];
		s6pos = inData[20] * 4096 + inData[21] * 256
				+ inData[22] * 16 + inData[23];
		// The shared local holds each pulse word only until it is converted into its field.
		work = inData[24] * 4096 + inData[25] * 256
				+ inData[26] * 16 + inData[27];
		rev0 = calVehicleSpeed(work, speedParam);
		work = inData[28] * 4096 + inData[29] * 256
				+ inData[30] * 16 + inData[31];
		// revB, revL and revH come from consecutive words at bytes 28..39 and all go through
		// calEnginePRM.
		revB = calEnginePRM(work, prmParam);
		work = inData[32] * 4096 + inData[33] * 256
				+ inData[34] * 16 + inData[35];
		revL = calEnginePRM(work, prmParam);
		work = inData[36] * 4096 + inData[37] * 256
				+ inData[38] * 16 + inData[39];
		revH = calEnginePRM(work, prmParam);
		motorSpeedPress = inData[40] * 4096 + inData[41] * 256
				+ inData[42] * 16 + inData[43];
		motorSpeedRelese = inData[44] * 4096 + inData[45] * 256
				+ inData[46] * 16 + inData[47];
		motorDeadZone = inData[48] * 4096 + inData[49] * 256
				+ inData[50] * 16 + inData[51];
		motorGain1 = inData[52] * 4096 + inData[53] * 256
				+ inData[54] * 16 + inData[55];
		motorGain2 = inData[56] * 4096 + inData[57] * 256
				+ inData[58] * 16 + inData[59];
		motorGain3 = inData[60] * 4096 + inData[61] * 256
				+ inData[62] * 16 + inData[63];
		motorGain4 = inData[64] * 4096 + inData[65] * 256
				+ inData[66] * 16 + inData[67];
		motorGain5 = inData[68] * 4096 + inData[69] * 256
				+ inData[70] * 16 + inData[71];
		motorGain6 = inData[72] * 4096 + inData[73] * 256
				+ inData[74] * 16 + inData[75];
		accelRaizeRate = inData[76] * 4096 + inData[77] * 256
				+ inData[78] * 16 + inData[79];
		// This word goes through calVehicleSpeed like rev0, so refVehicleSpeed is held in speed
		// units, not pulses.
		work = inData[80] * 4096 + inData[81] * 256
				+ inData[82] * 16 + inData[83];
		refVehicleSpeed = calVehicleSpeed(work, speedParam);
		// Bytes 84..87 go to motorAccMiddle and 88..91 to motorAccLow; motorAccHi has no slot in
		// this layout.
		motorAccMiddle = inData[84] * 4096 + inData[85] * 256
				+ inData[86] * 16 + inData[87];
		motorAccLow = inData[88] * 4096 + inData[89] * 256
				+ inData[90] * 16 + inData[91];

	}

	/**
	 * Produces the same 92-byte layout SetWriteArea reads. Each value keeps only its low 16 bits,
	 * one hex digit per byte; for example 0x1234 becomes {1, 2, 3, 4}, and 70000 (0x11170) becomes
	 * {1, 1, 7, 0}.
	 */
	public byte[] GetWriteArea(float prmParam, float speedParam) {
		byte[] retVal = new byte[92];
		int revBpaluse;
		int revLpaluse;
		int revHpaluse;
		int rev0paluse;
		int refVehicleSpeedpaluse;

		// Gr1~Gr6位置姿勢
		retVal[0] = (byte) ((s1pos & 0x0000f000) / 4096);
		retVal[1] = (byte) ((s1pos & 0x00000f00) / 256);
		retVal[2] = (byte) ((s1pos & 0x000000f0) / 16);
		retVal[3] = (byte) (s1pos & 0x0000000f);
		retVal[4] = (byte) ((s2pos & 0x0000f000) / 4096);
		retVal[5] = (byte) ((s2pos & 0x00000f00) / 256);
		retVal[6] = (byte) ((s2pos & 0x000000f0) / 16);
		retVal[7] = (byte) (s2pos & 0x0000000f);
		retVal[8] = (byte) ((s3pos & 0x0000f000) / 4096);
		retVal[9] = (byte) ((s3pos & 0x00000f00) / 256);
		retVal[10] = (byte) ((s3pos & 0x000000f0) / 16);
		retVal[11] = (byte) (s3pos & 0x0000000f);
		retVal[12] = (byte) ((s4pos & 0x0000f000) / 4096);
		retVal[13] = (byte) ((s4pos & 0x00000f00) / 256);
		retVal[14] = (byte) ((s4pos & 0x000000f0) / 16);
		retVal[15] = (byte) (s4pos & 0x0000000f);
		retVal[16] = (byte) ((s5pos & 0x0000f000) / 4096);
		retVal[17] = (byte) ((s5pos & 0x00000f00) / 256);
		retVal[18] = (byte) ((s5pos & 0x000000f0) / 16);
		retVal[19] = (byte) (s5pos & 0x0000000f);
		retVal[20] = (byte) ((s6pos & 0x0000f000) / 4096);
		retVal[21] = (byte) ((s6pos & 0x00000f00) / 256);
		retVal[22] = (byte) ((s6pos & 0x000000f0) / 16);
		retVal[23] = (byte) (s6pos & 0x0000000f);
		// calVehiclePaluse returns 0 when rev0 is 0, so a zero read back is written as zero.
		rev0paluse = calVehiclePaluse(rev0, speedParam);
		retVal[24] = (byte) ((rev0paluse & 0x0000f000) / 4096);
		retVal[25] = (byte) ((rev0paluse & 0x00000f00) / 256);
		retVal[26] = (byte) ((rev0paluse & 0x000000f0) / 16);
		retVal[27] = (byte) (rev0paluse & 0x0000000f);
		// A value that calEnginePRM rounded down on the way in can come back a pulse lower here.
		revBpaluse = calEnginePaluse(revB, prmParam);
		retVal[28] = (byte) ((revBpaluse & 0x0000f000) / 4096);
		retVal[29] = (byte) ((revBpaluse & 0x00000f00) / 256);
		retVal[30] = (byte) ((revBpaluse & 0x000000f0) / 16);
		retVal[31] = (byte) (revBpaluse & 0x0000000f);
		revLpaluse = calEnginePaluse(revL, prmParam);
		retVal[32] = (byte) ((revLpaluse & 0x0000f000) / 4096);
		retVal[33] = (byte) ((revLpaluse & 0x00000f00) / 256);
		retVal[34] = (byte) ((revLpaluse & 0x000000f0) / 16);
		retVal[35] = (byte) (revLpaluse & 0x0000000f);
		revHpaluse = calEnginePaluse(revH, prmParam);
		retVal[36] = (byte) ((revHpaluse & 0x0000f000) / 4096);
		retVal[37] = (byte) ((revHpaluse & 0x00000f00) / 256);
		retVal[38] = (byte) ((revHpaluse & 0x000000f0) / 16);
		retVal[39] = (byte) (revHpaluse & 0x0000000f);
		retVal[40] = (byte) ((motorSpeedPress & 0x0000f000) / 4096);
		retVal[41] = (byte) ((motorSpeedPress & 0x00000f00) / 256);
		retVal[42] = (byte) ((motorSpeedPress & 0x000000f0) / 16);
		retVal[43] = (byte) (motorSpeedPress & 0x0000000f);
		retVal[44] = (byte) ((motorSpeedRelese & 0x0000f000) / 4096);
		retVal[45] = (byte) ((motorSpeedRelese & 0x00000f00) / 256);
		retVal[46] = (byte) ((motorSpeedRelese & 0x000000f0) / 16);
		retVal[47] = (byte) (motorSpeedRelese & 0x0000000f);
		retVal[48] = (byte) ((motorDeadZone & 0x0000f000) / 4096);
		retVal[49] = (byte) ((motorDeadZone & 0x00000f00) / 256);
		retVal[50] = (byte) ((motorDeadZone & 0x000000f0) / 16);
		retVal[51] = (byte) (motorDeadZone & 0x0000000f);
		retVal[52] = (byte) ((motorGain1 & 0x0000f000) / 4096);
		retVal[53] = (byte) ((motorGain1 & 0x00000f00) / 256);
		retVal[54] = (byte) ((motorGain1 & 0x000000f0) / 16);
		retVal[55] = (byte) (motorGain1 & 0x0000000f);
		retVal[56] = (byte) ((motorGain2 & 0x0000f000) / 4096);
		retVal[57] = (byte) ((motorGain2 & 0x00000f00) / 256);
		retVal[58] = (byte) ((motorGain2 & 0x000000f0) / 16);
		retVal[59] = (byte) (motorGain2 & 0x0000000f);
		retVal[60] = (byte) ((motorGain3 & 0x0000f000) / 4096);
		retVal[61] = (byte) ((motorGain3 & 0x00000f00) / 256);
		retVal[62] = (byte) ((motorGain3 & 0x000000f0) / 16);
		retVal[63] = (byte) (motorGain3 & 0x0000000f);
		retVal[64] = (byte) ((motorGain4 & 0x0000f000) / 4096);
		retVal[65] = (byte) ((motorGain4 & 0x00000f00) / 256);
		retVal[66] = (byte) ((motorGain4 & 0x000000f0) / 16);
		retVal[67] = (byte) (motorGain4 & 0x0000000f);
		retVal[68] = (byte) ((motorGain5 & 0x0000f000) / 4096);
		retVal[69] = (byte) ((motorGain5 & 0x00000f00) / 256);
		retVal[70] = (byte) ((motorGain5 & 0x000000f0) / 16);
		retVal[71] = (byte) (motorGain5 & 0x0000000f);
		retVal[72] = (byte) ((motorGain6 & 0x0000f000) / 4096);
		retVal[73] = (byte) ((motorGain6 & 0x00000f00) / 256);
		retVal[74] = (byte) ((motorGain6 & 0x000000f0) / 16);
		retVal[75] = (byte) (motorGain6 & 0x0000000f);
		retVal[76] = (byte) ((accelRaizeRate & 0x0000f000) / 4096);
		retVal[77] = (byte) ((accelRaizeRate & 0x00000f00) / 256);
		retVal[78] = (byte) ((accelRaizeRate & 0x000000f0) / 16);
		retVal[79] = (byte) (accelRaizeRate & 0x0000000f);
		// Converted back with speedParam, the inverse of the conversion SetWriteArea applied at
		// bytes 80..83.
		refVehicleSpeedpaluse = calVehiclePaluse(refVehicleSpeed, speedParam);
		retVal[80] = (byte) ((refVehicleSpeedpaluse & 0x0000f000) / 4096);
		retVal[81] = (byte) ((refVehicleSpeedpaluse & 0x00000f00) / 256);
		retVal[82] = (byte) ((refVehicleSpeedpaluse & 0x000000f0) / 16);
		retVal[83] = (byte) (refVehicleSpeedpaluse & 0x0000000f);
		retVal[84] = (byte) ((motorAccMiddle & 0x0000f000) / 4096);
		retVal[85] = (byte) ((motorAccMiddle & 0x00000f00) / 256);
		retVal[86] = (byte) ((motorAccMiddle & 0x000000f0) / 16);
		retVal[87] = (byte) (motorAccMiddle & 0x0000000f);
		retVal[88] = (byte) ((motorAccLow & 0x0000f000) / 4096);
		retVal[89] = (byte) ((motorAccLow & 0x00000f00) / 256);
		retVal[90] = (byte) ((motorAccLow & 0x000000f0) / 16);
		retVal[91] = (byte) (motorAccLow & 0x0000000f);

		return retVal;

	}

	/**
	 * Copies field by field from obj, which must not be null. group, pattern and nowGainValue are
	 * not copied and keep their current values here.
	 */
	public void GetValueFromACContext(ACContext obj) {
		this.errorState = obj.errorState;
		this.positioned = obj.positioned;
		this.nowPositionCode = obj.nowPositionCode;
		this.targetPositionValue = obj.targetPositionValue;
		this.nowPositionValue = obj.nowPositionValue;
		this.speedPalse = obj.speedPalse;
		this.speedRPM = obj.speedRPM;
		this.enginePalse = obj.enginePalse;
		this.enginePRM = obj.enginePRM;
		this.sposAdjust = obj.sposAdjust;
		this.ctrlMode = obj.ctrlMode;
		this.revX = obj.revX;
		this.revXPRM = obj.revXPRM;
		this.engineRPM = obj.engineRPM;
		this.isACC = obj.isACC;
		this.isAccelSW = obj.isAccelSW;
		this.isBreakSW = obj.isBreakSW;
		this.isClutchSW = obj.isClutchSW;
		this.isStartSW = obj.isStartSW;
		this.isSideSW = obj.isSideSW;
		this.isSlopeSW = obj.isSlopeSW;
		this.isNeutralSw = obj.isNeutralSw;
		this.s1pos = obj.s1pos;
		this.s2pos = obj.s2pos;
		this.s3pos = obj.s3pos;
		this.s4pos = obj.s4pos;
		this.s5pos = obj.s5pos;
		this.s6pos = obj.s6pos;
		this.rev0 = obj.rev0;
		this.revB = obj.revB;
		this.revL = obj.revL;
		this.revH = obj.revH;
		this.motorSpeedPress = obj.motorSpeedPress;
		this.motorSpeedRelese = obj.motorSpeedRelese;
		this.motorDeadZone = obj.motorDeadZone;
		this.motorGain1 = obj.motorGain1;
		this.motorGain2 = obj.motorGain2;
		this.motorGain3 = obj.motorGain3;
		this.motorGain4 = obj.motorGain4;
		this.motorGain5 = obj.motorGain5;
		this.motorGain6 = obj.motorGain6;
		this.accelRaizeRate = obj.accelRaizeRate;
		this.refVehicleSpeed = obj.refVehicleSpeed;
		this.setPosition = obj.setPosition;
		this.motorAccHi = obj.motorAccHi;
		this.motorAccMiddle = obj.motorAccMiddle;
		this.motorAccLow = obj.motorAccLow;

	}

}
