/*
 * Groups the integer codes for meeting room types, member types and status, rights, lists,
 * annexes, channel types and card indexes. Each enum stores an explicit value instead of relying
 * on its ordinal, so the numbers stay fixed if constants are reordered. Only MMS_Member_type can
 * map an int back to a constant.
 */
package com.fenvifen.constant;

/**
 * 会议相关参数定义
 */
public class AvcMMSType {

    // 房间类型
    public enum MMS_ROOM_TYPE {
        MRT_ADVANCE(1),
        MRT_TEMPORARY(2),
        MRT_MONITOR(3),
        /**
         * MRT_FREE is 5 and 4 is not defined, so these values are not contiguous.
         */
        MRT_FREE(5);
        private final int value;

        MMS_ROOM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // 会议室成员类型
    public enum MMS_Member_type {
        /**
         * The values run 1 to 17 in declaration order, so here value equals ordinal plus one.
         */
        MMT_OWNER(1),
        MMT_PRESIDER(2),
        MMT_PRESIDERINVITEE(3),
        MMT_PRESIDERTEMP(4),
        MMT_ATTENDEE(5),
        MMT_INVITEE(6),
        MMT_CHANNEL(7),
        MMT_TVWALL(8),
        MMT_TVCTRL(9),
        MMT_AUDITOR(10),
        MMT_RECORD(11),
        MMT_MP(12),
        MMT_TVPRESIDERTEMP(13),
        MMT_CONSOLE(14),
        MMT_ANONYMOUS(15),
        MMT_ENCODECLIENT(16),
        MMT_3GGW(17);
        private final int value;

        MMS_Member_type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        // 按值查找成员类型，找不到时返回第一个
        public static MMS_Member_type convert(int value) {
            // A linear search over the constants: convert(5) gives MMT_ATTENDEE, and an unmatched
            // value such as 0 keeps pos at 0 and returns MMT_OWNER, the same result as a real 1.
            MMS_Member_type[] type = MMS_Member_type.class.getEnumConstants();
            int pos = 0;
            for (int i = 0; i < type.length; i++) {
                if (type[i].getValue() == value) {
                    pos = i;
                    break;
                }
            }
            return type[pos];
        }
    }

    public enum MMS_MEMBER_STATUS {
        /**
         * Offline is 0 and online is 1 here, unlike the ServerState ordinals, where OFFLINE is 1.
         */
        MMS_OFFLINE(0),
        MMS_ONLINE(1);

        private final int value;

        MMS_MEMBER_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MMS_RIGHT {
        MET_RIGHT_SPEACK(1),
        MET_RIGHT_RECORD(2),
        MET_RIGHT_TALK(3),
        MET_RIGHT_CONTROL(4),
        MET_RIGHT_WHITE(5),
        MET_RIGHT_FLOAT(6),
        MET_RIGHT_MET(7),
        MET_RIGHT_DESK(8),
        MET_RIGHT_PAPER(9),
        MET_RIGHT_DOC(10),
        MET_RIGHT_MAXWIN(11);
        private final int value;

        MMS_RIGHT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MMS_LIST {
        MET_LIST_ROLOCUTOR(1),
        MET_LIST_QUESTIONER(2);
        private final int value;

        MMS_LIST(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MMS_ANNEX {
        MET_TOPIC(1),
        MET_BULL(2);

        private final int value;

        MMS_ANNEX(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // channel types
    public enum MMS_CHLTYPE {
        MMS_CHLTYPE_VID(1),
        MMS_CHLTYPE_AUD(2),
        MMS_CHLTYPE_DOC(3),
        MMS_CHLTYPE_CHT(4),
        MMS_CHLTYPE_WHB(5),
        MMS_CHLTYPE_DTS(6);

        private final int value;

        MMS_CHLTYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CARD_INDEX {
        /**
         * Every other constant lies between HPCHANNEL_INDEX_MIN (0) and HPCHANNEL_INDEX_MAX
         * (1100), with gaps such as 200 to 600.
         */
        HPCHANNEL_INDEX_MIN(0),
        HPIPCAM_INDEX(50),
        HPCOMPOUNDCHANNEL_INDEX(99),
        HPMEDIACHANNEL_INDEX(100),
        HPXSSECHANNEL_INDEX(101),
        HPCHATCHANNEL_INDEX(102),
        HPWBCHANNEL_INDEX(103),
        HPDOCSHARECHANNEL_INDEX(104),
        HPFILESENDCHANNEL_INDEX(105),

        HPROUNDCHANNEL_INDEX(200),

        HPROUNDCHANNEL_LOCAL_INDEX(600),

        HPPREVIEW_LOCAL_INDEX(700),

        HPH323CALL_INDEX(800),
        HPH323CALL_SECOND_INDEX(900),
        HPIMCAMER_INDEX(1000),
        HPAVSET_INDEX(1001),
        HPCHANNEL_INDEX_MAX(1100);

        private final int value;

        CARD_INDEX(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
