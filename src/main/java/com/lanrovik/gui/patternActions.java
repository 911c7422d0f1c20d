package com.lanrovik.gui;

/**
 * Writes one pattern into the current MIDI clip of parent. For instrindex 5 and up it stacks a
 * chord on parent.rootindex from chordsbase. Below 5 it writes a rhythm fragment from patternbase.
 * All tables are int grids read by column position.
 */
public class patternActions {

    // ----------------------------------------------------
    // note, offset, chord tones above the note
    // ----------------------------------------------------
    private int[][] notesbase = {
            {86, 13, 0, 0, 0, 0, 0, 0},
            {85, 12, 0, 0, 0, 0, 0, 0},
            {84, 12, 0, 0, 0, 0, 0, 0},
            {83, 11, 0, 0, 0, 0, 0, 0},
            {82, 10, 0, 0, 0, 0, 0, 0},
            {81, 10, 0, 0, 0, 0, 0, 0},
            {80, 9, 0, 0, 0, 0, 0, 0},
            {79, 9, 0, 0, 0, 0, 0, 0},
            {78, 8, 0, 0, 0, 0, 0, 0},
            {77, 8, 0, 0, 0, 0, 0, 0},
            {76, 7, 80, 83, 85, 0, 0, 0},
            {75, 6, 79, 82, 84, 86, 0, 0},
            {74, 6, 78, 81, 83, 85, 0, 0},
            {73, 5, 77, 80, 82, 84, 0, 0},
            {72, 5, 76, 79, 81, 83, 86, 0},
            {71, 4, 75, 78, 80, 82, 85, 0},
            {70, 3, 74, 77, 79, 81, 84, 86},
            {69, 3, 73, 76, 78, 80, 83, 85},
            {68, 2, 72, 75, 77, 79, 82, 84},
            {67, 2, 71, 74, 76, 78, 81, 83},
            {66, 1, 70, 73, 75, 77, 80, 82},
            {65, 1, 69, 72, 74, 76, 79, 81},
            {64, 0, 68, 71, 73, 75, 78, 80},
            {63, -1, 67, 70, 72, 74, 77, 79},
            {62, -1, 66, 69, 71, 73, 76, 78},
            {61, -2, 65, 68, 70, 72, 75, 77},
            {60, -2, 64, 67, 69, 71, 74, 76},
            {59, -6, 63, 66, 68, 70, 73, 75},
            {58, -7, 62, 65, 67, 69, 72, 74},
            {57, -7, 61, 64, 66, 68, 71, 73},
            {56, -8, 60, 63, 65, 67, 70, 72},
            {55, -8, 59, 62, 64, 66, 69, 71},
            {54, -9, 58, 61, 63, 65, 68, 70},
            {53, -9, 57, 60, 62, 64, 67, 69},
            {52, -10, 56, 59, 61, 63, 66, 68},
            {51, -11, 55, 58, 60, 62, 65, 67},
            {50, -11, 54, 57, 59, 61, 64, 66},
            {49, -12, 53, 56, 58, 60, 63, 66},
            {48, -12, 52, 55, 57, 59, 62, 65},
            {47, -13, 51, 54, 56, 58, 61, 64},
            {46, -14, 50, 53, 55, 57, 60, 63},
            {45, -14, 49, 52, 54, 56, 59, 62},
            {44, -15, 48, 51, 53, 55, 58, 61},
            {43, -15, 47, 50, 52, 54, 57, 60},
            {42, -16, 46, 49, 51, 53, 56, 59},
            {41, -16, 45, 48, 50, 52, 55, 58},
            {40, -17, 44, 47, 49, 51, 54, 57},
            {39, -18, 43, 46, 48, 50, 53, 56},
            {38, -18, 42, 45, 47, 49, 52, 55},
            {37, -19, 41, 44, 46, 48, 51, 54},
            {36, -19, 40, 43, 45, 47, 50, 53},
            {            35, -20, 0, 0, 0, 0, 0, 0},
            {            34, -21, 0, 0, 0, 0, 0, 0},
            {            33, -21, 0, 0, 0, 0, 0, 0},
            {            32, -22, 0, 0, 0, 0, 0, 0},
            {            31, -22, 0, 0, 0, 0, 0, 0},
            {            30, -23, 0, 0, 0, 0, 0, 0},
            {            29, -23, 0, 0, 0, 0, 0, 0},
            {            28, -24, 0, 0, 0, 0, 0, 0},
            {            27, -25, 0, 0, 0, 0, 0, 0}
    };

    // [base][root,major,minor,diminished,fifth,seventh,ninth][up0,down1,3]
    private int[][] chordsbase = {
            {1, 1, 1, 0, 0, 0, 0, 0},
            {1, 1, 1, 0, 1, 0, 0, 0},
            {1, 1, 1, 0, -1, 0, 0, 0},
            {1, -1, 1, 0, -1, 0, 0, 0},
            {1, -1, -1, 0, -1, 0, 0, 0},
            {1, 1, 1, 0, 1, 1, 0, 0},
            {1, -1, 1, 0, -1, 1, 0, 0},
            {1, 1, 1, 1, 0, 0, 0, 0},
            {1, -1, 1, 1, 0, 0, 0, 0},
            {1, -1, -1, 0, -2, 0, 0, 0}
    };

    // ---------------------------------------------------------------------------------------------------------
    // base ,notelength,clip,step,rootsteps,length,velociy,modulation,bendintensitz
    // ---------------------------------------------------------------------------------------------------------
    private int[][] patternbase = {
            // cell based 0-19
            {0, 1, 960, 0, -24, 15, 103, 0, 0},       // Bass Drum
            {0, 1, 960, 0, -18, 15, 70, 0, 0},        // Off Beat Modulation
            {0, 1, 960, 60, -18, 15, 49, 0, 0},       // Off Beat Modulation
            {0, 1, 960, 120, -22, 15, 108, 0, 0},     // Woodblock
            {0, 1, 960, 120, -18, 15, 69, 0, 0},      // Off Beat Modulation
            {0, 1, 960, 180, -18, 15, 56, 0, 0},      // Off Beat Modulation
            {0, 1, 960, 240, -24, 15, 103, 0, 0},     // Bass Drum
            {0, 1, 960, 240, -18, 15, 70, 0, 0},      // Off Beat Modulation
            {0, 1, 960, 300, -18, 15, 51, 0, 0},      // Off Beat Modulation
            {0, 1, 960, 360, -22, 15, 108, 0, 0},     // Woodblock
            {0, 1, 960, 360, -18, 15, 68, 0, 0},      // Off Beat Modulation
            {0, 1, 960, 420, -18, 15, 60, 0, 0},      // Off Beat Modulation
            {0, 1, 960, 480, -24, 15, 103, 0, 0},     // Bass Drum
            {0, 1, 960, 480, -18, 15, 70, 0, 0},      // Off Beat Modulation
            {0, 1, 960, 540, -18, 15, 51, 0, 0},      // Off Beat Modulation
            {0, 1, 960, 600, -22, 15, 108, 0, 0},     // Woodblock
            {0, 1, 960, 600, -18, 15, 70, 0, 0},      // Off Beat Modulation
            {0, 1, 960, 660, -18, 15, 59, 0, 0},      // Off Beat Modulation
            {0, 1, 960, 720, -24, 15, 103, 0, 0},     // Bass Drum
            {0, 1, 960, 720, -18, 15, 68, 0, 0},      // Off Beat Modulation
            {0, 1, 960, 780, -18, 15, 54, 0, 0},      // Off Beat Modulation
            {0, 1, 960, 840, -22, 15, 108, 0, 0},     // Woodblock
            {0, 1, 960, 840, -18, 15, 70, 0, 0},      // Off Beat Modulation
            {0, 1, 960, 900, -18, 15, 52, 0, 0},      // Off Beat Modulation
            {1, 1, 960, 0, -24, 15, 103, 0, 0},       // Bass Drum
            {1, 1, 960, 0, -9, 15, 70, 0, 0},         // Off Beat Modulation
            {1, 1, 960, 60, -9, 15, 55, 0, 0},        // Off Beat Modulation
            {1, 1, 960, 120, -22, 15, 108, 0, 0},     // Woodblock
            {1, 1, 960, 120, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {1, 1, 960, 180, -9, 15, 59, 0, 0},       // Off Beat Modulation
            {1, 1, 960, 240, -24, 15, 103, 0, 0},     // Bass Drum
            {1, 1, 960, 240, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {1, 1, 960, 300, -9, 15, 60, 0, 0},       // Off Beat Modulation
            {1, 1, 960, 360, -22, 15, 108, 0, 0},     // Woodblock
            {1, 1, 960, 360, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {1, 1, 960, 420, -9, 15, 60, 0, 0},       // Off Beat Modulation
            {1, 1, 960, 480, -24, 15, 103, 0, 0},     // Bass Drum
            {1, 1, 960, 480, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {1, 1, 960, 540, -9, 15, 55, 0, 0},       // Off Beat Modulation
            {1, 1, 960, 600, -22, 15, 108, 0, 0},     // Woodblock
            {1, 1, 960, 600, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {1, 1, 960, 660, -9, 15, 59, 0, 0},       // Off Beat Modulation
            {1, 1, 960, 720, -24, 15, 103, 0, 0},     // Bass Drum
            {1, 1, 960, 720, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {1, 1, 960, 780, -9, 15, 60, 0, 0},       // Off Beat Modulation
            {1, 1, 960, 840, -22, 15, 108, 0, 0},     // Woodblock
            {1, 1, 960, 840, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {1, 1, 960, 900, -9, 15, 60, 0, 0},       // Off Beat Modulation
            {2, 1, 960, 0, -24, 15, 103, 0, 0},       // Bass Drum
            {2, 1, 960, 0, -18, 15, 70, 0, 0},        // Off Beat Modulation
            {2, 1, 960, 60, -18, 15, 55, 0, 0},       // Off Beat Modulation
            {2, 1, 960, 120, -22, 15, 108, 0, 0},     // Woodblock
            {2, 1, 960, 120, -18, 15, 70, 0, 0},      // Off Beat Modulation
            {2, 1, 960, 180, -18, 15, 59, 0, 0},      // Off Beat Modulation
            {2, 1, 960, 239, -18, 15, 70, 0, 0},      // Off Beat Modulation
            {2, 1, 960, 240, -24, 15, 93, 0, 0},      // Bass Drum
            {2, 1, 960, 300, -24, 15, 103, 0, 0},     // Bass Drum
            {2, 1, 960, 300, -18, 15, 60, 0, 0},      // Off Beat Modulation
            {2, 1, 960, 360, -18, 15, 70, 0, 0},      // Off Beat Modulation
            {2, 1, 960, 360, -22, 15, 108, 0, 0},     // Woodblock
            {2, 1, 960, 420, -18, 15, 60, 0, 0},      // Off Beat Modulation
            {2, 1, 960, 480, -24, 15, 103, 0, 0},     // Bass Drum
            {2, 1, 960, 480, -18, 15, 70, 0, 0},      // Off Beat Modulation
            {2, 1, 960, 539, -18, 15, 55, 0, 0},      // Off Beat Modulation
            {2, 1, 960, 599, -22, 15, 108, 0, 0},     // Woodblock
            {2, 1, 960, 600, -18, 15, 70, 0, 0},      // Off Beat Modulation
            {2, 1, 960, 660, -18, 15, 59, 0, 0},      // Off Beat Modulation
            {2, 1, 960, 719, -18, 15, 70, 0, 0},      // Off Beat Modulation
            {2, 1, 960, 720, -24, 15, 96, 0, 0},      // Bass Drum
            {2, 1, 960, 779, -18, 15, 60, 0, 0},      // Off Beat Modulation
            {2, 1, 960, 780, -24, 15, 103, 0, 0},     // Bass Drum
            {2, 1, 960, 839, -22, 15, 108, 0, 0},     // Woodblock
            {2, 1, 960, 840, -18, 15, 70, 0, 0},      // Off Beat Modulation
            {2, 1, 960, 900, -18, 15, 60, 0, 0},      // Off Beat Modulation
            {3, 1, 960, 0, -24, 15, 103, 0, 0},       // Bass Drum
            {3, 1, 960, 0, -9, 15, 70, 0, 0},         // Off Beat Modulation
            {3, 1, 960, 60, -9, 15, 43, 0, 0},        // Off Beat Modulation
            {3, 1, 960, 120, -22, 15, 108, 0, 0},     // Woodblock
            {3, 1, 960, 120, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {3, 1, 960, 180, -9, 15, 54, 0, 0},       // Off Beat Modulation
            {3, 1, 960, 240, -24, 15, 89, 0, 0},      // Bass Drum
            {3, 1, 960, 240, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {3, 1, 960, 300, -24, 15, 100, 0, 0},     // Bass Drum
            {3, 1, 960, 300, -9, 15, 54, 0, 0},       // Off Beat Modulation
            {3, 1, 960, 360, -22, 15, 108, 0, 0},     // Woodblock
            {3, 1, 960, 360, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {3, 1, 960, 420, -9, 15, 50, 0, 0},       // Off Beat Modulation
            {3, 1, 960, 480, -24, 15, 103, 0, 0},     // Bass Drum
            {3, 1, 960, 480, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {3, 1, 960, 540, -9, 15, 49, 0, 0},       // Off Beat Modulation
            {3, 1, 960, 600, -22, 15, 108, 0, 0},     // Woodblock
            {3, 1, 960, 600, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {3, 1, 960, 660, -9, 15, 51, 0, 0},       // Off Beat Modulation
            {3, 1, 960, 720, -24, 15, 89, 0, 0},      // Bass Drum
            {3, 1, 960, 720, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {3, 1, 960, 780, -24, 15, 103, 0, 0},     // Bass Drum
            {3, 1, 960, 780, -9, 15, 47, 0, 0},       // Off Beat Modulation
            {3, 1, 960, 840, -22, 15, 108, 0, 0},     // Woodblock
            {3, 1, 960, 840, -9, 15, 70, 0, 0},       // Off Beat Modulation
            {3, 1, 960, 900, -9, 15, 47, 0, 0},       // Off Beat Modulation
            // Gm Synth 6,7,8       (Wooodblock,Breath Noise,Soundtrack) 20-39
            {4, 1, 800, 0, -18, 40, 101, 0, 0},       // EV
            {4, 1, 800, 0, -24, 40, 97, 0, 0},        // CH
            {4, 1, 800, 64, -18, 40, 68, 0, 0},       // EV
            {4, 1, 800, 65, -24, 40, 74, 0, 0},       // CH
            {4, 1, 800, 100, -18, 40, 93, 0, 0},      // EV
            {4, 1, 800, 100, -24, 40, 75, 0, 0},      // CH
            {4, 1, 800, 100, -22, 40, 108, 0, 0},     // Woodblock
            {4, 1, 800, 164, -24, 40, 76, 0, 0},      // CH
            {4, 1, 800, 165, -18, 40, 70, 0, 0},      // EV
            {4, 1, 800, 200, -24, 40, 91, 0, 0},      // CH
            {4, 1, 800, 200, -18, 40, 88, 0, 0},      // EV
            {4, 1, 800, 264, -24, 40, 74, 0, 0},      // CH
            {4, 1, 800, 264, -18, 40, 72, 0, 0},      // EV
            {4, 1, 800, 300, -22, 40, 107, 0, 0},     // Woodblock
            {4, 1, 800, 300, -18, 40, 91, 0, 0},      // EV
            {4, 1, 800, 301, -24, 40, 77, 0, 0},      // CH
            {4, 1, 800, 364, -24, 40, 78, 0, 0},      // CH
            {4, 1, 800, 365, -18, 40, 69, 0, 0},      // EV
            {4, 1, 800, 400, -18, 40, 99, 0, 0},      // EV
            {4, 1, 800, 400, -24, 40, 96, 0, 0},      // CH
            {4, 1, 800, 464, -24, 40, 74, 0, 0},      // CH
            {4, 1, 800, 465, -18, 40, 65, 0, 0},      // EV
            {4, 1, 800, 500, -18, 40, 95, 0, 0},      // EV
            {4, 1, 800, 501, -24, 40, 77, 0, 0},      // CH
            {4, 1, 800, 501, -22, 40, 105, 0, 0},     // Woodblock
            {4, 1, 800, 564, -24, 40, 74, 0, 0},      // CH
            {4, 1, 800, 564, -18, 40, 69, 0, 0},      // EV
            {4, 1, 800, 600, -24, 40, 91, 0, 0},      // CH
            {4, 1, 800, 601, -18, 40, 88, 0, 0},      // EV
            {4, 1, 800, 664, -24, 40, 75, 0, 0},      // CH
            {4, 1, 800, 664, -18, 40, 67, 0, 0},      // EV
            {4, 1, 800, 700, -24, 40, 74, 0, 0},      // CH
            {4, 1, 800, 700, -18, 40, 92, 0, 0},      // EV
            {4, 1, 800, 700, -22, 40, 108, 0, 0},     // Woodblock
            {4, 1, 800, 764, -18, 34, 70, 0, 0},
            {4, 1, 800, 764, -24, 34, 72, 0, 0},
            {5, 1, 800, 0, -11, 40, 107, 0, 0},       // EV
            {5, 1, 800, 0, -24, 40, 100, 0, 0},       // CH
            {5, 1, 800, 65, -24, 40, 74, 0, 0},       // CH
            {5, 1, 800, 100, -22, 40, 106, 0, 0},     // Woodblock
            {5, 1, 800, 100, -9, 40, 93, 0, 0},       // EV
            {5, 1, 800, 101, -24, 40, 75, 0, 0},      // CH
            {5, 1, 800, 101, -16, 40, 115, 0, 0},     // EV
            {5, 1, 800, 165, -24, 40, 76, 0, 0},      // CH
            {5, 1, 800, 165, -9, 40, 68, 0, 0},       // EV
            {5, 1, 800, 200, -24, 40, 91, 0, 0},      // CH
            {5, 1, 800, 201, -9, 40, 88, 0, 0},       // EV
            {5, 1, 800, 265, -9, 40, 70, 0, 0},       // EV
            {5, 1, 800, 265, -24, 40, 75, 0, 0},      // CH
            {5, 1, 800, 301, -22, 40, 108, 0, 0},     // Woodblock
            {5, 1, 800, 301, -9, 40, 91, 0, 0},       // EV
            {5, 1, 800, 301, -16, 40, 111, 0, 0},     // EV
            {5, 1, 800, 302, -24, 40, 77, 0, 0},      // CH
            {5, 1, 800, 364, -9, 40, 66, 0, 0},       // EV
            {5, 1, 800, 365, -24, 40, 77, 0, 0},      // CH
            {5, 1, 800, 400, -9, 40, 99, 0, 0},       // EV
            {5, 1, 800, 401, -24, 40, 96, 0, 0},      // CH
            {5, 1, 800, 465, -9, 40, 67, 0, 0},       // EV
            {5, 1, 800, 465, -24, 40, 72, 0, 0},      // CH
            {5, 1, 800, 500, -9, 40, 95, 0, 0},       // EV
            {5, 1, 800, 501, -16, 40, 112, 0, 0},     // EV
            {5, 1, 800, 501, -24, 40, 77, 0, 0},      // CH
            {5, 1, 800, 501, -22, 40, 109, 0, 0},     // Woodblock
            {5, 1, 800, 564, -9, 40, 67, 0, 0},       // EV
            {5, 1, 800, 565, -24, 40, 76, 0, 0},      // CH
            {5, 1, 800, 600, -24, 40, 91, 0, 0},      // CH
            {5, 1, 800, 601, -9, 40, 88, 0, 0},       // EV
            {5, 1, 800, 665, -9, 40, 70, 0, 0},
            {5, 1, 800, 665, -24, 40, 74, 0, 0},      // CH
            {5, 1, 800, 700, -22, 40, 105, 0, 0},     // Woodblock
            {5, 1, 800, 701, -16, 40, 115, 0, 0},     // EV
            {5, 1, 800, 701, -24, 40, 74, 0, 0},      // CH
            {5, 1, 800, 701, -9, 40, 92, 0, 0},       // EV
            {5, 1, 800, 765, -24, 33, 74, 0, 0},      // CH
            {5, 1, 800, 766, -9, 32, 66, 0, 0},       // EV
            {20, 1, 800, 0, -24, 31, 67, 0, 0},
            {20, 1, 800, 51, -24, 47, 73, 0, 0},
            {20, 1, 800, 98, -12, 27, 64, 0, 0},      // EV
            {20, 1, 800, 151, -12, 47, 64, 0, 0},     // EV
            {20, 1, 800, 198, -14, 49, 67, 0, 0},     // EV
            {20, 1, 800, 247, -17, 48, 68, 0, 0},     // EV
            {20, 1, 800, 297, -14, 54, 59, 0, 0},     // Off Beat Modulation
            {20, 1, 800, 350, -12, 51, 66, 0, 0},     // Off Beat Modulation
            {20, 1, 800, 401, -24, 15, 75, 0, 0},
            {20, 1, 800, 448, -24, 30, 76, 0, 0},
            {20, 1, 800, 498, -12, 25, 70, 0, 0},     // EV
            {20, 1, 800, 553, -12, 52, 69, 0, 0},     // EV
            {20, 1, 800, 604, -14, 45, 67, 0, 0},     // EV
            {20, 1, 800, 651, -17, 50, 68, 0, 0},     // EV
            {20, 1, 800, 703, -19, 50, 76, 0, 0},
            {20, 1, 800, 752, -21, 47, 70, 0, 0},
            {21, 1, 800, 0, -24, 20, 65, 0, 0},       // CH
            {21, 1, 800, 46, -24, 50, 62, 0, 0},      // CH
            {21, 1, 800, 97, -12, 20, 64, 0, 0},      // EV
            {21, 1, 800, 150, -12, 50, 69, 0, 0},     // EV
            {21, 1, 800, 198, -14, 46, 70, 0, 0},     // EV
            {21, 1, 800, 245, -17, 50, 55, 0, 0},     // Off Beat Modulation
            {21, 1, 800, 294, -14, 54, 67, 0, 0},     // EV
            {21, 1, 800, 348, -12, 51, 70, 0, 0},     // EV
            {21, 1, 800, 398, -24, 22, 76, 0, 0},     // CH
            {21, 1, 800, 446, -24, 46, 66, 0, 0},     // CH
            {21, 1, 800, 494, -22, 25, 76, 0, 0},     // Woodblock
            {21, 1, 800, 544, -22, 48, 73, 0, 0},     // Woodblock
            {21, 1, 800, 593, -21, 24, 73, 0, 0},
            {21, 1, 800, 649, -21, 37, 66, 0, 0},
            {21, 1, 800, 701, -20, 21, 65, 0, 0},
            {21, 1, 800, 752, -20, 39, 66, 0, 0},
            {24, 1, 800, 0, -24, 32, 64, 0, 0},       // CH
            {24, 1, 800, 64, -24, 39, 68, 0, 0},      // CH
            {24, 1, 800, 103, -12, 29, 70, 0, 0},     // EV
            {24, 1, 800, 164, -12, 28, 65, 0, 0},     // EV
            {24, 1, 800, 201, -14, 20, 63, 0, 0},     // EV
            {24, 1, 800, 260, -14, 32, 65, 0, 0},     // EV
            {24, 1, 800, 296, -17, 33, 60, 0, 0},     // Off Beat Modulation
            {24, 1, 800, 330, -14, 36, 53, 0, 0},     // Off Beat Modulation
            {24, 1, 800, 366, -12, 29, 68, 0, 0},     // EV
            {24, 1, 800, 401, -24, 24, 70, 0, 0},
            {24, 1, 800, 459, -24, 37, 61, 0, 0},
            {24, 1, 800, 498, -12, 27, 64, 0, 0},     // EV
            {24, 1, 800, 564, -12, 25, 61, 0, 0},     // EV
            {24, 1, 800, 600, -14, 21, 67, 0, 0},     // EV
            {24, 1, 800, 660, -14, 31, 63, 0, 0},     // EV
            {24, 1, 800, 694, -17, 32, 62, 0, 0},
            {24, 1, 800, 730, -19, 32, 62, 0, 0},
            {24, 1, 800, 763, -21, 31, 70, 0, 0},
            {25, 1, 800, 0, -24, 26, 70, 0, 0},       // CH
            {25, 1, 800, 60, -24, 36, 73, 0, 0},      // CH
            {25, 1, 800, 99, -12, 32, 70, 0, 0},      // EV
            {25, 1, 800, 166, -12, 28, 63, 0, 0},     // EV
            {25, 1, 800, 200, -14, 23, 68, 0, 0},     // EV
            {25, 1, 800, 260, -14, 33, 68, 0, 0},     // EV
            {25, 1, 800, 297, -17, 32, 61, 0, 0},     // Off Beat Modulation
            {25, 1, 800, 330, -14, 37, 60, 0, 0},     // Off Beat Modulation
            {25, 1, 800, 365, -12, 26, 68, 0, 0},     // EV
            {25, 1, 800, 397, -24, 25, 76, 0, 0},
            {25, 1, 800, 460, -24, 32, 67, 0, 0},
            {25, 1, 800, 499, -22, 32, 73, 0, 0},     // Woodblock
            {25, 1, 800, 569, -22, 33, 65, 0, 0},     // Woodblock
            {25, 1, 800, 602, -21, 33, 68, 0, 0},
            {25, 1, 800, 667, -21, 28, 60, 0, 0},
            {25, 1, 800, 704, -20, 27, 67, 0, 0},
            {25, 1, 800, 762, -20, 27, 68, 0, 0},
            // GM2
            {40, 1, 800, 0, 0, 800, 100, 0, 0},         // Brush Tap
            {41, 1, 800, 0, 0, 800, 100, 0, 0},         // Brush Swirl
            {41, 1, 800, 0, 4, 800, 100, 0, 0},         // Brush Swirl
            {42, 1, 800, 0, 0, 800, 100, 0, 0},         // Brush Slap
            {42, 1, 800, 0, 4, 800, 100, 0, 0},         // Brush Slap
            {42, 1, 800, 0, 7, 800, 100, 0, 0},         // Brush Slap
            {43, 4, 800, 0, 0, 800, 100, 0, 0},         // Snare Roll
            {43, 4, 800, 0, 4, 800, 100, 0, 0},         // Snare Roll
            {43, 4, 800, 0, 7, 800, 100, 0, 0},         // Snare Roll
            // GM2
            {80, 1, 800, -128, -60, 1050, 40, 40, 0},         // Channel Filter
            {80, 1, 800, -128, -60, 1050, 40, 40, 0},         // Channel Filter
            {80, 1, 800, -128, -60, 1050, 112, 112, 0},       // Channel Filter
            {80, 1, 800, -128, -60, 1050, 112, 112, 0},       // Channel Filter
            {80, 1, 800, -103, -60, 1025, 127, 127, 0},       // Channel Filter
            {80, 1, 800, -103, -60, 1025, 127, 127, 0},       // Channel Filter
            {80, 1, 800, -78, -60, 1000, 88, 88, 0},          // Channel Filter
            {80, 1, 800, -78, -60, 1000, 88, 88, 0},          // Channel Filter
            {80, 1, 800, -53, -60, 975, 40, 40, 0},           // Channel Filter
            {80, 1, 800, -53, -60, 975, 40, 40, 0},           // Channel Filter
            {80, 1, 800, -53, -60, 975, 10, 0, 0},           // Channel Filter
            {80, 1, 800, -53, -60, 975, 10, 0, 0},           // Channel Filter
            {80, 1, 800, 3, -5, 50, 66, 0, 0},           // Synth
            {80, 1, 800, 3, 0, 50, 64, 0, 0},           // Synth
            {80, 1, 800, 3, 7, 50, 59, 0, 0},           // Synth
            {80, 1, 800, 3, -12, 50, 60, 0, 0},           // Synth
            {80, 1, 800, 8, 4, 45, 83, 0, 0},           // Synth
            {80, 1, 800, 153, 7, 175, 76, 0, 0},           // Synth
            {80, 1, 800, 153, 4, 175, 84, 0, 0},           // Synth
            {80, 1, 800, 153, 0, 175, 76, 0, 0},           // Synth
            {80, 1, 800, 153, -5, 175, 70, 0, 0},           // Synth
            {80, 1, 800, 153, -12, 175, 58, 0, 0},           // Synth
            {80, 1, 800, 403, 3, 2, 82, 0, 0},           // Synth
            {80, 1, 800, 402, 3, 6, 82, 0, 0},           // Synth
            {80, 1, 800, 403, 0, 50, 62, 0, 0},
            {80, 1, 800, 403, -12, 50, 64, 0, 0},
            {80, 1, 800, 403, -5, 50, 64, 0, 0},
            {80, 1, 800, 403, 7, 50, 62, 0, 0},
            {80, 1, 800, 403, 7, 50, 62, 0, 0},
            {80, 1, 800, 578, 7, 175, 80, 0, 0},          // Synth
            {80, 1, 800, 578, 4, 175, 83, 0, 0},          // Synth
            {80, 1, 800, 578, 0, 175, 76, 0, 0},          // Synth
            {80, 1, 800, 578, -5, 175, 78, 0, 0},          // Synth
            {80, 1, 800, 578, -12, 175, 70, 0, 0},          // Synth
            {80, 1, 800, 410, 4, 41, 100, 0, 0},
            {80, 1, 800, 3, 3, 6, 100, 0, 0},
    };

    // ---------------------------------------------------------------------------------------------------------
    // base,what,chord,key,coding,0 -> -1 above 0 below root,steps
    // ---------------------------------------------------------------------------------------------------------
    private int[][] signbase = {
            {60, 0, 0, 0, 0, -1, 0, 0, 0},       //Previous Measure
            {62, 0, 1, 0, 0, 0, 0, 0, 0}        // Draw Time Signature
    };

    private javaMain parent;
    /**
     * Only set here and never reassigned in this class, so the wheel message after each chord tone
     * carries 0.
     */
    private int modulation = 0;
    /**
     * inv picks the chord inversion in setPattern. With 0 nothing moves. Any nonzero value takes
     * the root from 12 rows lower. 1 also moves the column-4 tone, and 2 also moves the column-2
     * tone.
     */
    public int pos, inv;
    public boolean decorate;
    /**
     * After a rhythm pattern this holds the offset of the last row written, relative to pcount and
     * without factor.
     */
    private int totalstep = 0;
    private int noteCount;
    /**
     * Rows follow notesbase in reverse order. Column 0 is the note number, column 1 the offset,
     * and columns 2 to 7 the chord tones.
     */
    private int[][] notes;

    public patternActions(javaMain parent) {
        this.parent = parent;
        // Sized for 100 rows of 9, but only rows 0 to 59 and columns 0 to 7 are filled. Rows 60 to
        // 99 and column 8 stay 0, and every loop here stops at row 59.
        notes = new int[100][9];
        // set base notes
        for (int y = 0; y <= 59; y++) {
            // Copies in reverse: notes[y] = notesbase[59 - y]. So notes[59] is {86, 13, ...} and
            // notes[33] is {60, -2, 64, 67, 69, 71, 74, 76]. A smaller row index mostly means a
            // lower note, which is what i - corr relies on.
            notes[y][0] = notesbase[59 - y][0];
            notes[y][1] = notesbase[59 - y][1];
            notes[y][2] = notesbase[59 - y][2];
            notes[y][3] = notesbase[59 - y][3];
            notes[y][4] = notesbase[59 - y][4];
            notes[y][5] = notesbase[59 - y][5];
            notes[y][6] = notesbase[59 - y][6];
            notes[y][7] = notesbase[59 - y][7];
        }

        // New instances start with no inversion.
        inv = 0;
        decorate = false;
    }

    /**
     * Writes into clip ca at parent.pcount. If parent.rootindex is not in column 0 of notes, no
     * note is written, factor stays 0 and pcount does not move.
     */
    public void setPattern(int ca) {
        int i, j, k;
        int corr;
        int corr2;
        // The chord type is the chordsbase row of the pattern number.
        int cbindex = parent.patternindex;
        int npos, xpos, xpos2;
        int sign = 0;
        // Chord tones use four times the quantise amount, so 120 gives 480. The rhythm branch
        // overwrites len per row.
        int len = parent.quantisize_amount_midi;
        int step = 0;
        int vel = 0;
        int factor = 0;
        // Runs before any note is added and before pcount advances at the end, so the clip gets
        // the start position.
        parent.utilityprocs.setClipData(false, ca, parent.pcount, parent.clock, "midi", null);
        len *= 4;

        // The two branches exclude each other: 5 and up builds a chord, below 5 a rhythm.
        if (parent.instrindex >= 5) {            // -------------- CREATE A CHORD ----------------
            for (i = 0; i <= 59; i++) {
                // Only the first row holding the root is used; the break below ends the search
                // after it.
                if (notes[i][0] != parent.rootindex) continue;
                // string chord
                for (j = 0; j <= 7; j++) {
                    npos = 0;
                    xpos = 0;
                    xpos2 = 0;
                    // A 0 in the chordsbase row leaves that tone out.
                    if (chordsbase[cbindex][j] == 0) continue;
                    corr = 0;
                    corr2 = 0;
                    sign = 0;
                    // A value of -1 or -2 takes the tone from the row 1 or 2 below the root row.
                    // For root 60 at row 33 and j = 2, -1 reads notes[32][3] = 66 instead of
                    // notes[33][3] = 67.
                    if (chordsbase[cbindex][j] == -1) corr = 1;
                    if (chordsbase[cbindex][j] == -2) corr = 2;
                    // corr2 keeps the offset before inversion, so a tone can also be sent at its
                    // uninverted place further down.
                    corr2 = corr;
                    // An inversion reads 12 rows lower. For root 60 at row 33 that is notes[21],
                    // so note 48 is written as the root. With inv set, the root row must be at
                    // least 12, or 14 with a -2 entry, for the index to stay at 0 or above.
                    if (inv != 0 && j == 0) corr += 12;
                    if (inv == 1 && j == 4) corr += 12;
                    if (inv == 2 && j == 2) corr += 12;
                    //  find notes by root chord position
                    if (j == 0) npos = 0;
                    else npos = j + 1;
                    // Column j of chordsbase maps to notes column 0 for the root and j + 1
                    // otherwise. So j = 1 reads column 2 and j = 5 reads column 6. All 60 rows are
                    // scanned for the target note number.
                    for (k = 0; k <= 59; k++) {
                        // The row whose note matches sends a note-on with velocity 100.
                        if (notes[k][0] == notes[i - corr][npos]) {
                            xpos = notes[k][1];
                            parent.utilityprocs.setNoteDataOn(false, false, parent.channel_selected, notes[k][0], parent.pcount, len, 100, 0, 0, 0);
                        }
                        // inverted chords also keep these tones at their uninverted position
                        if (notes[k][0] == notes[i - corr2][npos]) {
                            // With an inversion, tones 2 and 4 are also written at the position
                            // given by corr2. They then sound at both places.
                            if (inv != 0 && (j == 2 || j == 4)) {
                                xpos = notes[k][1];
                                parent.utilityprocs.setNoteDataOn(false, false, parent.channel_selected, notes[k][0], parent.pcount, len, 100, 0, 0, 0);
                            }
                        }
                    }
                    // set wheel to modulation sound
                    parent.utilityprocs.setNoteDataOn(false, true, parent.channel_selected, 1, parent.pcount, 0, modulation, 0, modulation, 0);
                }
                // Stops after the first matching root row, so one call writes one chord.
                break;
            }
        }
        // Rhythm branch. It runs only when the chord branch did not.
        if (parent.instrindex < 5) {                    // -------------------- CREATE A BITE OF RHYTHM ------------------------------
            totalstep = 0;
            int note = 0;
            for (i = 0; i <= 59; i++) {
                // There is no break here. If rootindex is in more than one row, the whole pattern
                // is written once per matching row.
                if (notes[i][0] != parent.rootindex) continue;
                // Columns read per row are: 0 pattern id, 1 factor, 2 divisor, 3 step, 4 offset
                // from root, 5 length and 6 velocity. Columns 7 and 8 are not read here.
                for (j = 0; j < patternbase.length; j++) {
                    // The id is instrindex * 20 + patternindex. Instrindex 1 with patternindex 4
                    // gives 24, which selects 18 rows. All rows with that id are written in table
                    // order, and none are written if the id is missing.
                    if (parent.instrindex * 20 + parent.patternindex == patternbase[j][0]) {
                        factor = patternbase[j][1];
                        // Offset is added to the root, so root 60 with -24 gives note 36.
                        note = parent.rootindex + patternbase[j][4];
                        // The step is computed in float and cut toward zero only at the cast. With
                        // clock 480 and row {24, 1, 800, 64, ...}: 480 / 800 * 64 = 38.4, so the
                        // note goes to pcount + 38. A negative step such as -128 places the note
                        // before pcount.
                        step = (int) ((parent.pcount * 1.0f) + (factor * 1.0f * parent.clock / patternbase[j][2] * patternbase[j][3]));
                        // Length and velocity come from each row as written, so the quantise-based
                        // len above plays no part here.
                        len = patternbase[j][5];
                        vel = patternbase[j][6];
                        parent.utilityprocs.setNoteDataOn(false, false, parent.channel_selected, note, step, len, vel, 0, 0, 0);
                        // Overwritten per matching row, so only the last row's offset remains.
                        totalstep = (int) (1.0f * parent.clock / patternbase[j][2] * patternbase[j][3]);
                    }
                }
            }
        }
        // factor is the value from the last matching pattern row. With factor 4 and clock 480 the
        // position moves 1920. The chord branch never sets factor, so a chord leaves pcount and wa
        // unchanged.
        parent.pcount += factor * parent.clock;
        parent.cc.wa = factor * parent.clock;
        // xhandleOf is xhandleOn plus the same amount pcount moved, so both stay in step.
        parent.cc.xhandleOf = parent.cc.xhandleOn + parent.cc.wa;
        // Called last, after all notes and the end handle are set.
        parent.utilityprocs.setMinMax(parent.cc.clipid, parent.cc.channel);
    }
}
