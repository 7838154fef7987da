package com.torbetor.wormholegame;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int notification=0x7f020001;
        public static final int sheet=0x7f020002;
        public static final int small_sheet=0x7f020003;
    }
    public static final class raw {
        public static final int explosion=0x7f030000;
        public static final int finalloop=0x7f030001;
        public static final int fragment=0x7f030002;
        public static final int fragment_fade=0x7f030003;
        public static final int fragment_notex=0x7f030004;
        public static final int fragment_tex=0x7f030005;
        public static final int laser=0x7f030006;
        public static final int mainloop=0x7f030007;
        public static final int secondloop=0x7f030008;
        public static final int sheet=0x7f030009;
        public static final int vertex=0x7f03000a;
        public static final int vertex_dots=0x7f03000b;
    }
    public static final class string {
        public static final int adventurer_description=0x7f04002c;
        public static final int adventurer_name=0x7f04002b;
        public static final int app_name=0x7f040000;
        public static final int at_arms_reach_description=0x7f040028;
        public static final int at_arms_reach_name=0x7f040027;
        public static final int average_joe_description=0x7f040032;
        public static final int average_joe_name=0x7f040031;
        public static final int basic_description=0x7f040042;
        public static final int basic_name=0x7f040041;
        public static final int cant_touch_this_description=0x7f040024;
        public static final int cant_touch_this_name=0x7f040023;
        public static final int chuck_norris_description=0x7f040034;
        public static final int chuck_norris_name=0x7f040033;
        public static final int corner_camper_description=0x7f040008;
        public static final int corner_camper_name=0x7f040007;
        public static final int fast_description=0x7f040044;
        public static final int fast_locked=0x7f040045;
        public static final int fast_name=0x7f040043;
        public static final int full_throttle_description=0x7f040020;
        public static final int full_throttle_name=0x7f04001f;
        public static final int into_the_fray_description=0x7f04002a;
        public static final int into_the_fray_name=0x7f040029;
        public static final int lazy_eyes_description=0x7f040004;
        public static final int lazy_eyes_name=0x7f040003;
        public static final int lightning_description=0x7f040040;
        public static final int lightning_name=0x7f04003f;
        public static final int lost_in_the_dark_description=0x7f040030;
        public static final int lost_in_the_dark_name=0x7f04002f;
        public static final int ninja_description=0x7f040036;
        public static final int ninja_name=0x7f040035;
        public static final int nostalgia_description=0x7f04000e;
        public static final int nostalgia_name=0x7f04000d;
        public static final int rambo_description=0x7f040010;
        public static final int rambo_name=0x7f04000f;
        public static final int rank_i_description=0x7f040014;
        public static final int rank_i_name=0x7f040013;
        public static final int rank_ii_description=0x7f040016;
        public static final int rank_ii_name=0x7f040015;
        public static final int rank_iii_description=0x7f040018;
        public static final int rank_iii_name=0x7f040017;
        public static final int rank_iv_description=0x7f04001a;
        public static final int rank_iv_name=0x7f040019;
        public static final int rank_v_description=0x7f04001c;
        public static final int rank_v_name=0x7f04001b;
        public static final int rationing_description=0x7f040012;
        public static final int rationing_name=0x7f040011;
        public static final int round_and_round_description=0x7f040038;
        public static final int round_and_round_name=0x7f040037;
        public static final int running_on_fumes_description=0x7f04003a;
        public static final int running_on_fumes_name=0x7f040039;
        public static final int sharp_shooter_description=0x7f040002;
        public static final int sharp_shooter_name=0x7f040001;
        public static final int shield_basher_description=0x7f04002e;
        public static final int shield_basher_name=0x7f04002d;
        public static final int sloth_description=0x7f04001e;
        public static final int sloth_name=0x7f04001d;
        public static final int slow_description=0x7f040047;
        public static final int slow_locked=0x7f040048;
        public static final int slow_name=0x7f040046;
        public static final int speed_racer_description=0x7f04003c;
        public static final int speed_racer_name=0x7f04003b;
        public static final int spray_n_pray_description=0x7f040006;
        public static final int spray_n_pray_name=0x7f040005;
        public static final int suicidal_description=0x7f040026;
        public static final int suicidal_name=0x7f040025;
        public static final int super_natural_description=0x7f04003e;
        public static final int super_natural_name=0x7f04003d;
        public static final int wall_magnet_description=0x7f04000a;
        public static final int wall_magnet_name=0x7f040009;
        public static final int what_a_waste_description=0x7f040022;
        public static final int what_a_waste_name=0x7f040021;
        public static final int wormhole_of_death_description=0x7f04000c;
        public static final int wormhole_of_death_name=0x7f04000b;
    }
}
