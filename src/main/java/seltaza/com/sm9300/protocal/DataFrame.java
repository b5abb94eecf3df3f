/*
 * Builds three-byte command frames for a device. getDataFrame maps each Operation value to one
 * command byte from the constant table. The frame holds the fixed address byte, that command, and
 * the command's bitwise complement. Constants are grouped by the feature their block comment
 * names, and values of 0x80 and above carry a (byte) cast because Java bytes are signed. The
 * chosen command passes through the static field mCommand before it is copied into the frame, so
 * after a call that field holds the command just built.
 */
package seltaza.com.sm9300.protocal;

/**
 * Every member is static, so callers use getDataFrame(Operation) without creating an instance.
 */
public class DataFrame {
    /**
     * 地址
     */
    public static final byte mAddress = (byte) 0xF1;
    /**
     * Written by a switch branch in getDataFrame and read at the end of the same call to fill byte
     * 1. It is 0 until the first call.
     */
    public static byte mCommand;

    /**
     * 电源
     */
    public static final byte mPower_On = (byte) 0x10;
    /**
     * Power on and off are adjacent codes, 0x10 and 0x11, and the stop code follows at 0x12.
     * POWER_STOP in the enum maps to that stop code.
     */
    public static final byte mPower_off = (byte) 0x11;
    /**
     * 停止
     */
    public static final byte mStop = 0x12;

    /**
     * 主界面
     */
    public static final byte mRelaxation_On = 0x1E;
    /**
     * Main-screen program codes come from two ranges. One is the even values 0x1E to 0x24 plus
     * 0x2E; the other is 0x91 to 0x98, which needs the (byte) cast.
     */
    public static final byte mYoga_Stretching_On = 0x24;
    public static final byte mFast_Recovery_On = 0x20;
    public static final byte mPain_Relief_On = 0x22;
    public static final byte mOffice_On = (byte) 0x91;
    public static final byte mDynamic_Stretching_On = (byte) 0x98;
    public static final byte mAthlete_On = (byte) 0x94;
    public static final byte mGolfer_On = (byte) 0x92;
    public static final byte mDynamic_Sport_On = (byte) 0x95;
    public static final byte mMusic_On = 0x2E;
    public static final byte mSenior_Mode_On = (byte) 0x93;
    public static final byte mActive_Stretching_On = (byte) 0x96;
    public static final byte mSV_Chiro_Stretching_On = (byte) 0x97;

    /**
     * 泰式
     */
    public static final byte mKnead = 0x32;
    /**
     * Technique codes are the even numbers 0x32 to 0x3A, one per technique.
     */
    public static final byte mTap = 0x34;
    public static final byte mKnock = 0x36;
    public static final byte mShiatsu = 0x38;
    public static final byte mKnead_Tap = 0x3A;

    /**
     * 4D
     */
    public static final byte m4d_off = (byte) 0xE0;
    /**
     * Levels run 0xE1 to 0xE4 right after the 0xE0 off code, so level n is 0xE0 + n.
     */
    public static final byte m4d_level1 = (byte) 0xE1;
    public static final byte m4d_level2 = (byte) 0xE2;
    public static final byte m4d_level3 = (byte) 0xE3;
    public static final byte m4d_level4 = (byte) 0xE4;

    /**
     * 全身
     */
    public static final byte mFull_body = 0x40;
    public static final byte mPartial = 0x41;
    /**
     * POINT_UP, POINT_DOWN and POINT_STOP are the consecutive codes 0x46 to 0x48, just after the
     * fixed-point code 0x45.
     */
    public static final byte mPosition_waist = 0x43;
    public static final byte mFixed_point = 0x45;
    public static final byte mPoint_up = 0x46;
    public static final byte mPoint_down = 0x47;
    public static final byte mPoint_stop = 0x48;

    /**
     * 敲击宽度
     */
    public static final byte mWidth_Narrow = 0x4E;
    /**
     * Width codes count down as the width grows: narrow is 0x4E, middle 0x4D and wide 0x4C.
     */
    public static final byte mWidth_Middle = 0x4D;
    public static final byte mWidth_Wide = 0x4C;

    /**
     * 敲击速度
     */
    public static final byte mSpeed_one = 0x50;
    /**
     * Speed level n is 0x4F + n, so SPEED_ONE is 0x50 and SPEED_FIVE is 0x54.
     */
    public static final byte mSpeed_two = 0x51;
    public static final byte mSpeed_three = 0x52;
    public static final byte mSpeed_four = 0x53;
    public static final byte mSpeed_five = 0x54;

    /**
     * 肩颈
     */
    public static final byte mShoulder_up = 0x5C;
    /**
     * Shoulder up, down and stop are the consecutive codes 0x5C to 0x5E.
     */
    public static final byte mShoulder_down = 0x5D;
    public static final byte mShoulder_stop = 0x5E;

    /**
     * 气压
     */
    public static final byte mAir_whole = 0x60;
    /**
     * Air-area codes are even values from 0x60 to 0x6C, declared out of numeric order, and the
     * stop code 0x6E follows them.
     */
    public static final byte mAir_upper = 0x64;
    public static final byte mAir_hand = 0x62;
    public static final byte mAir_leg = 0x6A;
    public static final byte mAir_seat = 0x68;
    public static final byte mAir_lower = 0x6C;
    public static final byte mAir_stop = 0x6E;
    /**
     * Strength level n is 0x6F + n, giving 0x70 for level 1 through 0x74 for level 5.
     */
    public static final byte mAir_strength_1 = 0x70;
    public static final byte mAir_strength_2 = 0x71;
    public static final byte mAir_strength_3 = 0x72;
    public static final byte mAir_strength_4 = 0x73;
    public static final byte mAir_strength_5 = 0x74;

    /**
     * 滚筒
     */
    public static final byte mRoller_off = (byte) 0xCB;
    /**
     * Roller off is 0xCB, slow is 0xCC and fast is 0xCE; each is above 0x7F, so each needs the
     * cast.
     */
    public static final byte mRoller_fast = (byte) 0xCE;
    public static final byte mRoller_slow = (byte) 0xCC;

    /**
     * 加热
     */
    public static final byte mHeat_on = 0x7A;
    public static final byte mHeat_off = 0x7B;
    /**
     * Leg heating is written in decimal. 120 and 121 are 0x78 and 0x79, just below the waist heat
     * codes 0x7A and 0x7B.
     */
    public static final byte mLeg_Heating_On = 120;
    public static final byte mLeg_Heating_Off = 121;

    /**
     * 后背升降
     */
    public static final byte mBack_up = (byte) 0x84;
    /**
     * Back codes use 0x83 to 0x85 with down before up. The leg codes below use 0x80 to 0x82 in up,
     * down, stop order.
     */
    public static final byte mBack_down = (byte) 0x83;
    public static final byte mBack_stop = (byte) 0x85;
    /**
     * 腿部升降
     */
    public static final byte mLeg_up = (byte) 0x80;
    public static final byte mLeg_stop = (byte) 0x82;
    public static final byte mLeg_down = (byte) 0x81;
    /**
     * 零重力
     */
    public static final byte mZero3 = (byte) 0x8C;
    /**
     * Zero-gravity codes do not follow name order. ZERO3 is 0x8C with off at 0x8D, while ZERO2 and
     * ZERO1 are 0xA8 and 0xA9.
     */
    public static final byte mZero_off = (byte) 0x8D;
    public static final byte mZero2 = (byte) 0xA8;
    public static final byte mZero1 = (byte) 0xA9;

    /**
     * 定时
     */
    public static final byte mTime_ten=(byte)0xC1;
    /**
     * Timer codes run 0xC1 to 0xC6 in the order ten, twenty through sixty, so the n-th timer is
     * 0xC0 + n.
     */
    public static final byte mTime_twenty=(byte)0xC2;
    public static final byte mTime_thirty=(byte)0xC3;
    public static final byte mTime_forty=(byte)0xC4;
    public static final byte mTime_fifty=(byte)0xC5;
    public static final byte mTime_sixty=(byte)0xC6;

    /**
     * Maps the operation to its command byte and returns a three-byte array. A null operation
     * throws NullPointerException at the switch, as Java does when switching on a null enum.
     */
    public static byte[] getDataFrame(Operation operation) {
        // A new array is made on each call, so a caller may keep or change the result without
        // affecting later frames.
        byte[] dataFrame = new byte[3];
        // Each case only stores the command byte; the frame itself is assembled once, after the
        // switch.
        switch (operation) {
            case POWER_ON:
                mCommand = mPower_On;
                break;

            case POWER_STOP:
                mCommand = mStop;
                break;

            case POWER_OFF:
                mCommand = mPower_off;
                break;

            case YOGA_STRETCHING:
                mCommand = mYoga_Stretching_On;
                break;

            case ACTIVE_STRETCHING:
                mCommand = mActive_Stretching_On;
                break;

            case SV_CHIRO_STRETCHING:
                mCommand = mSV_Chiro_Stretching_On;
                break;

            case DYNAMIC_STRETCHING:
                mCommand = mDynamic_Stretching_On;
                break;

            case FAST_RECOVERY:
                mCommand = mFast_Recovery_On;
                break;

            case PAIN_RELIEF:
                mCommand = mPain_Relief_On;
                break;

            case ATHLETE:
                mCommand = mAthlete_On;
                break;

            case RELAXATION:
                mCommand = mRelaxation_On;
                break;

            case OFFICE_PERSON:
                mCommand = mOffice_On;
                break;

            case GOLFER:
                mCommand = mGolfer_On;
                break;

            case DYNAMIC_SPORT:
                mCommand = mDynamic_Sport_On;
                break;

            case MUSIC_SYNC:
                mCommand = mMusic_On;
                break;

            case SENIOR_MODE:
                mCommand = mSenior_Mode_On;
                break;

            case KNEAD:
                mCommand = mKnead;
                break;

            case TAP:
                mCommand = mTap;
                break;

            case KNOCK:
                mCommand = mKnock;
                break;

            case KNEAD_TAP:
                mCommand = mKnead_Tap;
                break;

            case SHIATSU:
                mCommand = mShiatsu;
                break;

            case FOUR_D_OFF:
                mCommand = m4d_off;
                break;

            case FOUR_D_LEVEL1:
                mCommand = m4d_level1;
                break;

            case FOUR_D_LEVEL2:
                mCommand = m4d_level2;
                break;

            case FOUR_D_LEVEL3:
                mCommand = m4d_level3;
                break;

            case FOUR_D_LEVEL4:
                mCommand = m4d_level4;
                break;

            case FULL_BODY:
                mCommand = mFull_body;
                break;

            case PARTIAL:
                mCommand = mPartial;
                break;

            case POSITION_WAIST:
                mCommand = mPosition_waist;
                break;

            case FIXED_POINT:
                mCommand = mFixed_point;
                break;

            case POINT_UP:
                mCommand = mPoint_up;
                break;

            case POINT_DOWN:
                mCommand = mPoint_down;
                break;

            case POINT_STOP:
                mCommand = mPoint_stop;
                break;

            case WIDTH_NARROW:
                mCommand = mWidth_Narrow;
                break;

            case WIDTH_MIDDLE:
                mCommand = mWidth_Middle;
                break;

            case WIDTH_WIDE:
                mCommand = mWidth_Wide;
                break;

            case SPEED_ONE:
                mCommand = mSpeed_one;
                break;

            case SPEED_TWO:
                mCommand = mSpeed_two;
                break;

            case SPEED_THREE:
                mCommand = mSpeed_three;
                break;

            case SPEED_FOUR:
                mCommand = mSpeed_four;
                break;

            case SPEED_FIVE:
                mCommand = mSpeed_five;
                break;

            case SHOULDER_UP:
                mCommand = mShoulder_up;
                break;

            case SHOULDER_DOWN:
                mCommand = mShoulder_down;
                break;

            case SHOULDER_STOP:
                mCommand = mShoulder_stop;
                break;

            case AIR_WHOLE:
                mCommand = mAir_whole;
                break;

            case AIR_UPPER:
                mCommand = mAir_upper;
                break;

            case AIR_HAND:
                mCommand = mAir_hand;
                break;

            case AIR_LEG:
                mCommand = mAir_leg;
                break;

            case AIR_SEAT:
                mCommand = mAir_seat;
                break;

            case AIR_LOWER:
                mCommand = mAir_lower;
                break;

            case AIR_STOP:
                mCommand = mAir_stop;
                break;

            case AIR_STRENGTH_1:
                mCommand = mAir_strength_1;
                break;

            case AIR_STRENGTH_2:
                mCommand = mAir_strength_2;
                break;

            case AIR_STRENGTH_3:
                mCommand = mAir_strength_3;
                break;

            case AIR_STRENGTH_4:
                mCommand = mAir_strength_4;
                break;

            case AIR_STRENGTH_5:
                mCommand = mAir_strength_5;
                break;

            case ROLLER_FAST_ON:
                mCommand = mRoller_fast;
                break;

            case ROLLER_SLOW_ON:
                mCommand = mRoller_slow;
                break;

            case ROLLER_OFF:
                mCommand = mRoller_off;
                break;

            case HEAT_WAIST_ON:
                mCommand = mHeat_on;
                break;

            case HEAT_WAIST_OFF:
                mCommand = mHeat_off;
                break;

            // Leg heating cases pick the decimal constants 120 and 121 rather than the waist heat
            // codes.
            case HEAT_LEG_ON:
                mCommand = mLeg_Heating_On;
                break;

            case HEAT_LEG_OFF:
                mCommand = mLeg_Heating_Off;
                break;

            case BACK_UP:
                mCommand = mBack_up;
                break;

            case BACK_DOWN:
                mCommand = mBack_down;
                break;

            case BACK_STOP:
                mCommand = mBack_stop;
                break;

            case LEG_UP:
                mCommand = mLeg_up;
                break;

            case LEG_DOWN:
                mCommand = mLeg_down;
                break;

            case LEG_STOP:
                mCommand = mLeg_stop;
                break;

            case ZERO1:
                mCommand = mZero1;
                break;
            case ZERO2:
                mCommand = mZero2;
                break;

            case ZERO3:
                mCommand = mZero3;
                break;

            case ZERO_OFF:
                mCommand = mZero_off;
                break;

            // Case labels mix the TIMER_ and TIME_ spellings, and each must match the enum's own
            // name exactly.
            case TIMER_10:
                mCommand=mTime_ten;
                break;

            case TIME_20:
                mCommand=mTime_twenty;
                break;

            case TIME_30:
                mCommand=mTime_thirty;
                break;

            case TIMER_40:
                mCommand=mTime_forty;
                break;

            case TIMER_50:
                mCommand=mTime_fifty;
                break;

            case TIMER_60:
                mCommand=mTime_sixty;
                break;

            // Every current Operation value has its own case. A value added without a case lands
            // here and leaves mCommand as the previous call set it.
            default:
                break;
        }
        // Byte 0 is the fixed address constant 0xF1, whatever the operation.
        dataFrame[0] = mAddress;
        // Byte 1 is the command chosen by the switch, read back from the static field.
        dataFrame[1] = mCommand;
        // The ~ operator works on the int-promoted byte, and the cast keeps the low 8 bits, so
        // byte 1 XOR byte 2 is always 0xFF. For POWER_ON, 0x10 gives 0xEF and the frame is F1 10
        // EF. For ZERO1, 0xA9 gives 0x56.
        dataFrame[2] = (byte) (~dataFrame[1]);
        return dataFrame;
    }

    /**
     * Each constant names one action that getDataFrame encodes. Declaration order is unrelated to
     * the command byte values, so reordering constants leaves the frames unchanged.
     */
    public enum Operation {
        POWER_ON,POWER_STOP, POWER_OFF, ACTIVE_STRETCHING,
        SV_CHIRO_STRETCHING, DYNAMIC_STRETCHING, MUSIC_SYNC, FAST_RECOVERY, PAIN_RELIEF
        , YOGA_STRETCHING, ATHLETE, RELAXATION, OFFICE_PERSON, GOLFER, DYNAMIC_SPORT,
        SENIOR_MODE, KNEAD, TAP, KNOCK, KNEAD_TAP, SHIATSU, FOUR_D_OFF, FOUR_D_LEVEL1,
        FOUR_D_LEVEL2, FOUR_D_LEVEL3, FOUR_D_LEVEL4, FULL_BODY, PARTIAL,
        POSITION_WAIST, FIXED_POINT, POINT_UP, POINT_DOWN, POINT_STOP, WIDTH_NARROW, WIDTH_MIDDLE,
        WIDTH_WIDE, SHOULDER_UP, SHOULDER_DOWN, SHOULDER_STOP, SPEED_ONE, SPEED_TWO, SPEED_THREE,
        SPEED_FOUR, SPEED_FIVE, AIR_WHOLE, AIR_UPPER, AIR_SEAT, AIR_HAND, AIR_LEG, AIR_LOWER,
        AIR_STOP, AIR_STRENGTH_1, AIR_STRENGTH_2, AIR_STRENGTH_3, AIR_STRENGTH_4, AIR_STRENGTH_5,
        ROLLER_FAST_ON, ROLLER_SLOW_ON, ROLLER_OFF, HEAT_WAIST_ON,
        HEAT_WAIST_OFF, HEAT_LEG_ON, HEAT_LEG_OFF, BACK_UP, BACK_DOWN, BACK_STOP,
        LEG_UP, LEG_DOWN, LEG_STOP, ZERO3, ZERO_OFF, ZERO2, ZERO1,
        TIMER_10,TIME_20,TIME_30,TIMER_40,
        TIMER_50,TIMER_60
    }
}
