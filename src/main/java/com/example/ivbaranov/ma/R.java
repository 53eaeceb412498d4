package com.example.ivbaranov.ma;

public final class R {

    public static final class attr {
        public static final int mli_initials = 2130968988;
        public static final int mli_initials_number = 2130968989;
        public static final int mli_letter = 2130968990;
        public static final int mli_letter_color = 2130968991;
        public static final int mli_letter_size = 2130968992;
        public static final int mli_letters_number = 2130968993;
        public static final int mli_round_rect_rx = 2130968994;
        public static final int mli_round_rect_ry = 2130968995;
        public static final int mli_shape_color = 2130968996;
        public static final int mli_shape_type = 2130968997;
    }

    public static final class id {
        public static final int circle = 2131296440;
        public static final int rect = 2131296862;
        public static final int round_rect = 2131296891;
        public static final int triangle = 2131297039;
    }

    public static final class styleable {
        public static final int[] MaterialLetterIcon = {R.attr.mli_initials, R.attr.mli_initials_number, R.attr.mli_letter, R.attr.mli_letter_color, R.attr.mli_letter_size, R.attr.mli_letters_number, R.attr.mli_round_rect_rx, R.attr.mli_round_rect_ry, R.attr.mli_shape_color, R.attr.mli_shape_type};
        public static final int MaterialLetterIcon_mli_initials = 0;
        public static final int MaterialLetterIcon_mli_initials_number = 1;
        public static final int MaterialLetterIcon_mli_letter = 2;
        public static final int MaterialLetterIcon_mli_letter_color = 3;
        public static final int MaterialLetterIcon_mli_letter_size = 4;
        public static final int MaterialLetterIcon_mli_letters_number = 5;
        public static final int MaterialLetterIcon_mli_round_rect_rx = 6;
        public static final int MaterialLetterIcon_mli_round_rect_ry = 7;
        public static final int MaterialLetterIcon_mli_shape_color = 8;
        public static final int MaterialLetterIcon_mli_shape_type = 9;
    }
}
