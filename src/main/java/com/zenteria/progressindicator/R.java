package com.zenteria.progressindicator;

public final class R {

    public static final class id {
        public static final int activity_cardinal_bird = 2131296410;
        public static final int circle_progress_bar = 2131296606;
        public static final int compliance_curved_text = 2131296619;
        public static final int compliance_layout = 2131296620;
        public static final int compliance_observations = 2131296621;
        public static final int compliance_observed_compliance = 2131296622;
        public static final int compliance_percentage = 2131296623;
        public static final int compliance_total_count = 2131296624;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131492916;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820638;
        public static final int content_description = 2131820714;
        public static final int curved_text_value = 2131820720;
        public static final int home_screen_observations = 2131820858;
        public static final int home_screen_observed_compliance = 2131820859;
        public static final int percent_value = 2131821026;
        public static final int total_observations = 2131821149;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131886089;

        private style() {
        }
    }

    public static final class color {
        public static final int black = 2131034154;
        public static final int circleProgressCompleteEndGradient = 2131034174;
        public static final int circleProgressCompleteStartGradient = 2131034175;
        public static final int circleProgressIncompleteEndGradient = 2131034176;
        public static final int circleProgressIncompleteStartGradient = 2131034177;
        public static final int coral_blue = 2131034196;
        public static final int dark_blue = 2131034197;
        public static final int light_gray = 2131034253;
        public static final int text_gray = 2131034473;
        public static final int white = 2131034491;

        private color() {
        }
    }

    public static final class drawable {
        public static final int cardinal_bird = 2131165332;
        public static final int circle_progress_background = 2131165338;
        public static final int circle_progress_foreground = 2131165339;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int circleProgressRadius = 2131099750;
        public static final int circleProgressThickness = 2131099751;
        public static final int curvedTextPadding = 2131099761;
        public static final int curvedTextRadius = 2131099762;
        public static final int curvedTextViewTextSize = 2131099763;

        private dimen() {
        }
    }

    private R() {
    }
}
