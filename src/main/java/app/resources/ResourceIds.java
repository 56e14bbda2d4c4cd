/*
 * Holds a fixed table of named integers: scalar int constants and int arrays that other code reads
 * by name, with no methods and no logic beyond building the arrays when the class is initialized.
 * The scalars run from 0 to 73 and repeat often, so a value alone does not tell which name
 * produced it. Every array lists distinct values in strictly ascending order, and values between
 * 16842752 and 16844359 always come before values between 2130968578 and 2130969915. Nothing here
 * depends on call order, and the only mutable state is the contents of the arrays.
 */
package app.resources;

/**
 * Being abstract, the class cannot be built with new, so its members are reached through the class
 * name. It is not final, so it can be subclassed; a field read through a subclass name still
 * resolves to the single static field declared here, because static fields are inherited, not
 * duplicated.
 */
public abstract class ResourceIds {

  /**
   * Each scalar is a compile-time constant, so javac copies its value into the bytecode of every
   * class that reads it; a changed number reaches a caller only after that caller is recompiled.
   * Many names share a value, for example ID_A5, ID_B0, ID_C6 and ID_D7 are all 0, so one switch
   * statement cannot use two of them as case labels, since Java rejects duplicate case constants.
   */
  public static final int ID_A1 = 17;
  /**
   * Names ending in 2 form short runs that restart at 0 or 1: ID_p2 through ID_z2 count 0 to 10
   * and carry on as ID_A2 = 11 up to ID_M2 = 23, while ID_O2 and ID_P2 start over at 0 and 1.
   */
  public static final int ID_A2 = 11;
  public static final int ID_A4 = 16;
  /**
   * Names ending in 5 restart at 0 several times: ID_A5, ID_E5, ID_J5, ID_Y5, ID_g5, ID_t5 and
   * ID_w5 all hold 0, and each restart climbs by one per letter for a few names.
   */
  public static final int ID_A5 = 0;
  public static final int ID_A7 = 1;
  public static final int ID_A8 = 5;
  /**
   * Among names ending in 9, values climb by one from ID_a9 = 31 through ID_z9 = 56, go on from
   * ID_A9 = 57 to ID_E9 = 61, then resume at ID_F9 = 64 and rise to ID_O9 = 73, the largest scalar
   * in the class.
   */
  public static final int ID_A9 = 57;
  public static final int ID_B0 = 0;
  public static final int ID_B1 = 18;
  public static final int ID_B2 = 12;
  public static final int ID_B4 = 19;
  public static final int ID_B5 = 1;
  public static final int ID_B7 = 2;
  public static final int ID_B8 = 6;
  public static final int ID_B9 = 58;
  public static final int ID_C0 = 1;
  public static final int ID_C1 = 19;
  public static final int ID_C2 = 13;
  public static final int ID_C4 = 20;
  public static final int ID_C5 = 2;
  /**
   * Names ending in 6 hold 0 at ID_C6, ID_G6, ID_J6, ID_N6 and ID_e6; from ID_N6 the run climbs
   * one per letter to ID_W6 = 9, and from ID_e6 it climbs to ID_t6 = 15.
   */
  public static final int ID_C6 = 0;
  public static final int ID_C8 = 7;
  public static final int ID_C9 = 59;
  public static final int ID_D0 = 2;
  public static final int ID_D1 = 20;
  public static final int ID_D2 = 14;
  /**
   * ID_D3, ID_E3 and ID_F3 hold 0 to 2, and ID_M3, ID_N3 and ID_O3 continue with 3 to 5.
   * Separately, ID_g3 restarts at 0 and climbs to ID_s3 = 12, after which ID_t3 jumps to 15 and
   * ID_u3 holds 16.
   */
  public static final int ID_D3 = 0;
  public static final int ID_D4 = 21;
  /**
   * From ID_D7 = 0 the names ending in 7 rise one per letter to ID_Z7 = 22, so ID_E7 and ID_F7
   * hold the same 1 and 2 as ID_A7 and ID_B7 above.
   */
  public static final int ID_D7 = 0;
  public static final int ID_D8 = 8;
  public static final int ID_D9 = 60;
  public static final int ID_E1 = 21;
  public static final int ID_E2 = 15;
  public static final int ID_E3 = 1;
  public static final int ID_E5 = 0;
  public static final int ID_E7 = 1;
  public static final int ID_E8 = 9;
  public static final int ID_E9 = 61;
  public static final int ID_F0 = 0;
  public static final int ID_F1 = 22;
  public static final int ID_F2 = 16;
  public static final int ID_F3 = 2;
  public static final int ID_F4 = 0;
  public static final int ID_F5 = 1;
  public static final int ID_F7 = 2;
  public static final int ID_F8 = 10;
  public static final int ID_F9 = 64;
  /**
   * Single-letter names count up by one per letter from ID_G = 0 to ID_Z = 19, so the distance
   * from ID_G gives the value: ID_K is four letters on and holds 4.
   */
  public static final int ID_G = 0;
  public static final int ID_G0 = 1;
  public static final int ID_G1 = 23;
  public static final int ID_G2 = 17;
  public static final int ID_G4 = 1;
  public static final int ID_G5 = 2;
  public static final int ID_G6 = 0;
  public static final int ID_G7 = 3;
  public static final int ID_G8 = 11;
  public static final int ID_G9 = 65;
  public static final int ID_H = 1;
  public static final int ID_H0 = 2;
  public static final int ID_H1 = 24;
  public static final int ID_H2 = 18;
  public static final int ID_H4 = 2;
  public static final int ID_H7 = 4;
  public static final int ID_H8 = 12;
  public static final int ID_H9 = 66;
  public static final int ID_I = 2;
  public static final int ID_I0 = 3;
  public static final int ID_I1 = 25;
  public static final int ID_I2 = 19;
  public static final int ID_I4 = 3;
  public static final int ID_I7 = 5;
  public static final int ID_I8 = 13;
  public static final int ID_I9 = 67;
  public static final int ID_J = 3;
  public static final int ID_J0 = 4;
  public static final int ID_J1 = 26;
  public static final int ID_J2 = 20;
  public static final int ID_J5 = 0;
  public static final int ID_J6 = 0;
  public static final int ID_J7 = 6;
  public static final int ID_J8 = 14;
  public static final int ID_J9 = 68;
  public static final int ID_K = 4;
  public static final int ID_K0 = 5;
  public static final int ID_K1 = 27;
  public static final int ID_K2 = 21;
  public static final int ID_K4 = 1;
  public static final int ID_K5 = 1;
  public static final int ID_K7 = 7;
  public static final int ID_K8 = 15;
  public static final int ID_K9 = 69;
  public static final int ID_L = 5;
  public static final int ID_L0 = 6;
  public static final int ID_L1 = 28;
  public static final int ID_L2 = 22;
  public static final int ID_L4 = 2;
  public static final int ID_L5 = 2;
  public static final int ID_L7 = 8;
  public static final int ID_L8 = 16;
  public static final int ID_L9 = 70;
  public static final int ID_M = 6;
  public static final int ID_M0 = 7;
  public static final int ID_M1 = 29;
  public static final int ID_M2 = 23;
  public static final int ID_M3 = 3;
  public static final int ID_M4 = 3;
  public static final int ID_M5 = 3;
  public static final int ID_M7 = 9;
  public static final int ID_M8 = 17;
  public static final int ID_M9 = 71;
  public static final int ID_N = 7;
  public static final int ID_N0 = 8;
  public static final int ID_N1 = 30;
  public static final int ID_N3 = 4;
  public static final int ID_N4 = 4;
  public static final int ID_N5 = 4;
  public static final int ID_N6 = 0;
  public static final int ID_N7 = 10;
  public static final int ID_N8 = 18;
  public static final int ID_N9 = 72;
  public static final int ID_O = 8;
  public static final int ID_O0 = 9;
  public static final int ID_O1 = 31;
  public static final int ID_O2 = 0;
  public static final int ID_O3 = 5;
  public static final int ID_O4 = 5;
  public static final int ID_O6 = 1;
  public static final int ID_O7 = 11;
  public static final int ID_O8 = 19;
  public static final int ID_O9 = 73;
  public static final int ID_P = 9;
  public static final int ID_P0 = 10;
  public static final int ID_P1 = 32;
  public static final int ID_P2 = 1;
  /**
   * ID_K4 through ID_O4 rise from 1 to 5, then ID_P4 holds 7 and ID_Q4 to ID_S4 go on by one to
   * 10; no name between ID_K4 and ID_S4 holds 6.
   */
  public static final int ID_P4 = 7;
  public static final int ID_P6 = 2;
  public static final int ID_P7 = 12;
  public static final int ID_P8 = 20;
  public static final int ID_Q = 10;
  public static final int ID_Q0 = 11;
  public static final int ID_Q1 = 33;
  public static final int ID_Q4 = 8;
  public static final int ID_Q6 = 3;
  public static final int ID_Q7 = 13;
  public static final int ID_Q8 = 21;
  /**
   * Names ending in 9 start over here: ID_Q9, ID_R9 and ID_S9 hold 0, 1 and 2, the same values as
   * ID_A5, ID_A7 and ID_B7.
   */
  public static final int ID_Q9 = 0;
  public static final int ID_R = 11;
  public static final int ID_R0 = 12;
  public static final int ID_R1 = 34;
  public static final int ID_R4 = 9;
  public static final int ID_R6 = 4;
  public static final int ID_R7 = 14;
  public static final int ID_R8 = 22;
  public static final int ID_R9 = 1;
  public static final int ID_S = 12;
  public static final int ID_S0 = 13;
  public static final int ID_S1 = 35;
  public static final int ID_S4 = 10;
  public static final int ID_S6 = 5;
  public static final int ID_S7 = 15;
  public static final int ID_S8 = 23;
  public static final int ID_S9 = 2;
  public static final int ID_T = 13;
  public static final int ID_T0 = 14;
  public static final int ID_T1 = 36;
  public static final int ID_T6 = 6;
  public static final int ID_T7 = 16;
  public static final int ID_T8 = 24;
  public static final int ID_U = 14;
  public static final int ID_U0 = 15;
  public static final int ID_U1 = 37;
  public static final int ID_U4 = 0;
  public static final int ID_U6 = 7;
  public static final int ID_U7 = 17;
  public static final int ID_U8 = 25;
  public static final int ID_V = 15;
  public static final int ID_V0 = 16;
  /**
   * ID_V1 holds 39 while ID_U1 holds 37, so counting letters from ID_A1 = 17 gives 38 for ID_V1,
   * one less than its real value; ID_W1 and ID_X1 follow at 40 and 41.
   */
  public static final int ID_V1 = 39;
  public static final int ID_V4 = 1;
  public static final int ID_V6 = 8;
  public static final int ID_V7 = 18;
  public static final int ID_V8 = 26;
  public static final int ID_W = 16;
  public static final int ID_W0 = 17;
  public static final int ID_W1 = 40;
  public static final int ID_W4 = 2;
  public static final int ID_W6 = 9;
  public static final int ID_W7 = 19;
  public static final int ID_W8 = 27;
  public static final int ID_X = 17;
  public static final int ID_X0 = 18;
  public static final int ID_X1 = 41;
  public static final int ID_X4 = 3;
  public static final int ID_X7 = 20;
  public static final int ID_X8 = 28;
  public static final int ID_Y = 18;
  public static final int ID_Y0 = 19;
  public static final int ID_Y4 = 4;
  public static final int ID_Y5 = 0;
  public static final int ID_Y7 = 21;
  public static final int ID_Y8 = 29;
  public static final int ID_Z = 19;
  public static final int ID_Z0 = 20;
  /**
   * ID_Z1 is 0, while every other uppercase name ending in 1, from ID_A1 to ID_X1, holds 17 or
   * more.
   */
  public static final int ID_Z1 = 0;
  public static final int ID_Z4 = 5;
  public static final int ID_Z5 = 1;
  /**
   * ID_Z6 and ID_a6 both hold 2, and ID_a6 to ID_c6 then reach 4; likewise ID_a0 just below
   * repeats the 20 of ID_Z0. Where two names share a value, code that compares against one of them
   * also matches the other.
   */
  public static final int ID_Z6 = 2;
  public static final int ID_Z7 = 22;
  public static final int ID_Z8 = 30;
  public static final int ID_a0 = 20;
  public static final int ID_a1 = 21;
  public static final int ID_a2 = 1;
  public static final int ID_a5 = 6;
  public static final int ID_a6 = 2;
  public static final int ID_a7 = 3;
  /**
   * ID_a8 to ID_d8 hold 23 to 26, the same values as ID_S8 to ID_V8, so a test on these names
   * cannot tell the pairs apart.
   */
  public static final int ID_a8 = 23;
  public static final int ID_a9 = 31;
  public static final int ID_b0 = 21;
  public static final int ID_b1 = 23;
  public static final int ID_b2 = 2;
  public static final int ID_b5 = 7;
  public static final int ID_b6 = 3;
  public static final int ID_b7 = 4;
  public static final int ID_b8 = 24;
  public static final int ID_b9 = 32;
  public static final int ID_c0 = 22;
  public static final int ID_c2 = 3;
  public static final int ID_c4 = 0;
  public static final int ID_c5 = 8;
  public static final int ID_c6 = 4;
  public static final int ID_c7 = 5;
  public static final int ID_c8 = 25;
  public static final int ID_c9 = 33;
  public static final int ID_d0 = 23;
  public static final int ID_d2 = 4;
  public static final int ID_d3 = 0;
  public static final int ID_d4 = 1;
  public static final int ID_d5 = 9;
  public static final int ID_d7 = 6;
  public static final int ID_d8 = 26;
  public static final int ID_d9 = 34;
  public static final int ID_e0 = 24;
  public static final int ID_e2 = 5;
  public static final int ID_e3 = 1;
  public static final int ID_e4 = 2;
  public static final int ID_e6 = 0;
  public static final int ID_e9 = 35;
  public static final int ID_f0 = 25;
  public static final int ID_f2 = 6;
  public static final int ID_f4 = 3;
  public static final int ID_f6 = 1;
  public static final int ID_f8 = 0;
  public static final int ID_f9 = 36;
  public static final int ID_g0 = 26;
  public static final int ID_g1 = 0;
  public static final int ID_g3 = 0;
  public static final int ID_g4 = 4;
  public static final int ID_g5 = 0;
  public static final int ID_g6 = 2;
  public static final int ID_g8 = 1;
  public static final int ID_g9 = 37;
  public static final int ID_h3 = 1;
  public static final int ID_h4 = 5;
  public static final int ID_h5 = 1;
  public static final int ID_h6 = 3;
  public static final int ID_h7 = 0;
  public static final int ID_h8 = 2;
  public static final int ID_h9 = 38;
  public static final int ID_i2 = 0;
  public static final int ID_i3 = 2;
  public static final int ID_i4 = 6;
  public static final int ID_i5 = 2;
  public static final int ID_i6 = 4;
  public static final int ID_i7 = 1;
  public static final int ID_i8 = 3;
  public static final int ID_i9 = 39;
  public static final int ID_j0 = 0;
  /**
   * From ID_j1 = 0 the lowercase names ending in 1 rise one per letter to ID_z1 = 16 and continue
   * as ID_A1 = 17 up to ID_U1 = 37; ID_g1 above also holds 0.
   */
  public static final int ID_j1 = 0;
  public static final int ID_j2 = 1;
  public static final int ID_j3 = 3;
  public static final int ID_j5 = 3;
  public static final int ID_j6 = 5;
  public static final int ID_j7 = 2;
  public static final int ID_j8 = 4;
  public static final int ID_j9 = 40;
  public static final int ID_k0 = 1;
  public static final int ID_k1 = 1;
  public static final int ID_k3 = 4;
  /**
   * ID_k4 through ID_z4 count 0 to 15 and carry on as ID_A4 = 16; ID_B4, the next name with this
   * ending, holds 19, so these values do not form an unbroken sequence.
   */
  public static final int ID_k4 = 0;
  public static final int ID_k5 = 4;
  public static final int ID_k6 = 6;
  public static final int ID_k7 = 3;
  public static final int ID_k8 = 5;
  public static final int ID_k9 = 41;
  /**
   * ID_l to ID_t count 0 to 8 in step with ID_G to ID_O, so for example ID_p and ID_K are both 4.
   */
  public static final int ID_l = 0;
  public static final int ID_l0 = 2;
  public static final int ID_l1 = 2;
  public static final int ID_l2 = 0;
  public static final int ID_l3 = 5;
  public static final int ID_l4 = 1;
  /**
   * ID_l5 holds 6 right after ID_k5 = 4; from here names ending in 5 climb by one to ID_p5 = 10,
   * and ID_a5 to ID_d5 hold the same 6 to 9 as ID_l5 to ID_o5.
   */
  public static final int ID_l5 = 6;
  public static final int ID_l6 = 7;
  public static final int ID_l7 = 4;
  public static final int ID_l8 = 6;
  public static final int ID_l9 = 42;
  public static final int ID_m = 1;
  public static final int ID_m0 = 3;
  public static final int ID_m1 = 3;
  public static final int ID_m2 = 1;
  public static final int ID_m3 = 6;
  public static final int ID_m4 = 2;
  public static final int ID_m5 = 7;
  public static final int ID_m6 = 8;
  public static final int ID_m7 = 5;
  public static final int ID_m8 = 7;
  public static final int ID_m9 = 43;
  public static final int ID_n = 2;
  public static final int ID_n0 = 4;
  public static final int ID_n1 = 4;
  public static final int ID_n2 = 2;
  public static final int ID_n3 = 7;
  public static final int ID_n4 = 3;
  public static final int ID_n5 = 8;
  public static final int ID_n6 = 9;
  public static final int ID_n7 = 6;
  public static final int ID_n8 = 8;
  public static final int ID_n9 = 44;
  public static final int ID_o = 3;
  public static final int ID_o0 = 5;
  public static final int ID_o1 = 5;
  public static final int ID_o3 = 8;
  public static final int ID_o4 = 4;
  public static final int ID_o5 = 9;
  public static final int ID_o6 = 10;
  public static final int ID_o7 = 7;
  public static final int ID_o8 = 9;
  public static final int ID_o9 = 45;
  public static final int ID_p = 4;
  public static final int ID_p0 = 6;
  public static final int ID_p1 = 6;
  public static final int ID_p2 = 0;
  public static final int ID_p3 = 9;
  public static final int ID_p4 = 5;
  public static final int ID_p5 = 10;
  public static final int ID_p6 = 11;
  public static final int ID_p7 = 8;
  public static final int ID_p8 = 10;
  public static final int ID_p9 = 46;
  public static final int ID_q = 5;
  public static final int ID_q0 = 7;
  public static final int ID_q1 = 7;
  public static final int ID_q2 = 1;
  public static final int ID_q3 = 10;
  public static final int ID_q4 = 6;
  public static final int ID_q6 = 12;
  public static final int ID_q7 = 9;
  /**
   * Starting at ID_f8 = 0 the lowercase names ending in 8 rise by one to ID_p8 = 10, then ID_q8 is
   * 12 and ID_r8 is 14; the skipped values 11 and 13 belong to ID_G8 and ID_I8.
   */
  public static final int ID_q8 = 12;
  public static final int ID_q9 = 47;
  public static final int ID_r = 6;
  public static final int ID_r0 = 8;
  public static final int ID_r1 = 8;
  public static final int ID_r2 = 2;
  public static final int ID_r3 = 11;
  public static final int ID_r4 = 7;
  public static final int ID_r6 = 13;
  public static final int ID_r8 = 14;
  public static final int ID_r9 = 48;
  public static final int ID_s = 7;
  public static final int ID_s0 = 9;
  public static final int ID_s1 = 9;
  public static final int ID_s2 = 3;
  public static final int ID_s3 = 12;
  public static final int ID_s4 = 8;
  public static final int ID_s6 = 14;
  public static final int ID_s9 = 49;
  public static final int ID_t = 8;
  public static final int ID_t0 = 10;
  public static final int ID_t1 = 10;
  public static final int ID_t2 = 4;
  public static final int ID_t3 = 15;
  public static final int ID_t4 = 9;
  public static final int ID_t5 = 0;
  public static final int ID_t6 = 15;
  public static final int ID_t8 = 0;
  public static final int ID_t9 = 50;
  public static final int ID_u0 = 11;
  public static final int ID_u1 = 11;
  public static final int ID_u2 = 5;
  public static final int ID_u3 = 16;
  public static final int ID_u4 = 10;
  public static final int ID_u5 = 1;
  public static final int ID_u9 = 51;
  public static final int ID_v0 = 12;
  public static final int ID_v1 = 12;
  public static final int ID_v2 = 6;
  public static final int ID_v4 = 11;
  /**
   * ID_v8 through ID_z8 count 0 to 4 and carry on as ID_A8 = 5 up to ID_Z8 = 30, one per letter.
   */
  public static final int ID_v8 = 0;
  public static final int ID_v9 = 52;
  /**
   * ID_w, ID_x and ID_y count 0 to 2, the same values as ID_G, ID_H and ID_I and as ID_l, ID_m and
   * ID_n.
   */
  public static final int ID_w = 0;
  public static final int ID_w0 = 13;
  public static final int ID_w1 = 13;
  public static final int ID_w2 = 7;
  public static final int ID_w3 = 0;
  public static final int ID_w4 = 12;
  public static final int ID_w5 = 0;
  public static final int ID_w8 = 1;
  public static final int ID_w9 = 53;
  public static final int ID_x = 1;
  public static final int ID_x0 = 14;
  public static final int ID_x1 = 14;
  public static final int ID_x2 = 8;
  public static final int ID_x4 = 13;
  public static final int ID_x5 = 1;
  public static final int ID_x8 = 2;
  public static final int ID_x9 = 54;
  public static final int ID_y = 2;
  public static final int ID_y0 = 15;
  public static final int ID_y1 = 15;
  public static final int ID_y2 = 9;
  public static final int ID_y3 = 0;
  public static final int ID_y4 = 14;
  public static final int ID_y8 = 3;
  public static final int ID_y9 = 55;
  public static final int ID_z0 = 16;
  public static final int ID_z1 = 16;
  public static final int ID_z2 = 10;
  public static final int ID_z3 = 1;
  public static final int ID_z4 = 15;
  public static final int ID_z7 = 0;
  public static final int ID_z8 = 4;
  public static final int ID_z9 = 56;
  /**
   * IDS_a has 29 entries, all in the upper range. Because it is strictly ascending,
   * Arrays.binarySearch(IDS_a, key) returns a non-negative index only when key is listed:
   * 2130969160 gives 13, while 2130968650, which would go between the first two entries, gives
   * -(1) - 1 = -2.
   */
  public static final int[] IDS_a =
      {2130968647, 2130968654, 2130968655, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897,
          2130968898, 2130968979, 2130968998, 2130968999, 2130969031, 2130969160, 2130969168, 2130969174,
          2130969175, 2130969179, 2130969198, 2130969221, 2130969346, 2130969511, 2130969561, 2130969568,
          2130969569, 2130969690, 2130969694, 2130969830, 2130969844};
  /**
   * final fixes each array reference, not its elements; every reader sees the one shared array, so
   * writing an element changes what all callers read. The single value here, 16842931, is also the
   * first entry of IDS_X2, IDS_W3 and IDS_v6.
   */
  public static final int[] IDS_b = {16842931};
  /**
   * Its only value, 16843071, appears again in IDS_e1, IDS_S2, IDS_T2, IDS_V2, IDS_U9 and IDS_u8.
   */
  public static final int[] IDS_c = {16843071};
  /**
   * With length 0, a loop over IDS_d runs no iterations and IDS_d[0] throws
   * ArrayIndexOutOfBoundsException. IDS_z below is also empty but is a separate object built by
   * its own initializer, so IDS_d == IDS_z is false while Arrays.equals(IDS_d, IDS_z) is true.
   */
  public static final int[] IDS_d = {};
  /**
   * Five of its six values also occur in IDS_a; only 2130968808 does not, so a value's index
   * differs between the two arrays: 2130969160 is at 3 here and at 13 in IDS_a.
   */
  public static final int[] IDS_e = {2130968647, 2130968654, 2130968808, 2130969160, 2130969694, 2130969844};
  public static final int[] IDS_f = {2130969058, 2130969205};
  /**
   * One lower-range value comes first, then seven upper-range ones, so binarySearch for 2130968725
   * returns 2.
   */
  public static final int[] IDS_g = {16842994, 2130968722, 2130968725, 2130969335, 2130969336, 2130969507, 2130969633, 2130969641};
  /**
   * IDS_t7 holds the same six values in the same order, but as its own array: writing into one
   * leaves the other unchanged, and == between them is false.
   */
  public static final int[] IDS_h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  /**
   * 16843161 is at index 1 here, at index 0 in IDS_j and is the only entry of IDS_u7, so the same
   * value has a different position in each array.
   */
  public static final int[] IDS_i = {16842960, 16843161};
  public static final int[] IDS_j = {16843161, 16843849, 16843850, 16843851};
  /**
   * Three lower-range values come before six upper-range ones; 2130969031, at index 3, is also the
   * only value of IDS_a3.
   */
  public static final int[] IDS_k =
      {16842964, 16843919, 16844096, 2130969031, 2130969059, 2130969324, 2130969325, 2130969326,
          2130969680};
  public static final int[] IDS_u = {2130969671, 2130969672, 2130969676, 2130969677};
  public static final int[] IDS_v = {2130969320, 2130969321, 2130969322};
  public static final int[] IDS_z = {};
  public static final int[] IDS_A = {16843033, 2130969659, 2130969827, 2130969828};
  public static final int[] IDS_B = {16843074, 2130969821, 2130969822, 2130969823};
  /**
   * All seven entries are in the lower range, so the array has no upper-range part at all.
   */
  public static final int[] IDS_C = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
  /**
   * IDS_D has 22 entries and lacks 2130969015, which falls between two listed values. Ten entries
   * are smaller, so binarySearch(IDS_D, 2130969015) returns -(10) - 1 = -11.
   */
  public static final int[] IDS_D =
      {16842804, 2130968640, 2130968641, 2130968642, 2130968643, 2130968644, 2130969011, 2130969012,
          2130969013, 2130969014, 2130969016, 2130969017, 2130969018, 2130969019, 2130969035, 2130969091,
          2130969127, 2130969136, 2130969249, 2130969328, 2130969736, 2130969791};
  /**
   * Only the first two entries, 16842839 and 16842926, are in the lower range; every later one is
   * above 2130968577. It also shares 2130969174 with IDS_a.
   */
  public static final int[] IDS_E =
      {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
          2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
          2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
          2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
          2130968609, 2130968610, 2130968615, 2130968617, 2130968618, 2130968619, 2130968620, 2130968638,
          2130968695, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968727, 2130968728,
          2130968755, 2130968766, 2130968821, 2130968822, 2130968823, 2130968825, 2130968826, 2130968827,
          2130968828, 2130968853, 2130968855, 2130968877, 2130968908, 2130968995, 2130968996, 2130968997,
          2130969001, 2130969006, 2130969024, 2130969025, 2130969028, 2130969029, 2130969030, 2130969174,
          2130969192, 2130969331, 2130969332, 2130969333, 2130969334, 2130969337, 2130969338, 2130969339,
          2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969538, 2130969539,
          2130969540, 2130969560, 2130969562, 2130969576, 2130969578, 2130969579, 2130969580, 2130969605,
          2130969606, 2130969607, 2130969608, 2130969651, 2130969652, 2130969701, 2130969759, 2130969761,
          2130969762, 2130969763, 2130969765, 2130969766, 2130969767, 2130969768, 2130969779, 2130969780,
          2130969847, 2130969848, 2130969850, 2130969851, 2130969889, 2130969903, 2130969904, 2130969905,
          2130969906, 2130969907, 2130969908, 2130969909, 2130969910, 2130969911, 2130969912};
  /**
   * All 27 entries are in the upper range; 2130968663 is absent although the values on both sides
   * of it, 2130968662 and 2130968664, are present.
   */
  public static final int[] IDS_F =
      {2130968636, 2130968648, 2130968658, 2130968659, 2130968660, 2130968661, 2130968662, 2130968664,
          2130968665, 2130968666, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672,
          2130968673, 2130968674, 2130969176, 2130969177, 2130969248, 2130969404, 2130969408, 2130969517,
          2130969519, 2130969887, 2130969888};
  public static final int[] IDS_h0 = {16843065, 2130969165, 2130969199, 2130969204, 2130969446, 2130969625,
      2130969627, 2130969859, 2130969862, 2130969869};
  /**
   * Both 2130968656 and 2130969031 appear here, two values that recur across many arrays in this
   * class.
   */
  public static final int[] IDS_i0 =
      {2130968616, 2130968656, 2130969031, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081,
          2130969082, 2130969083, 2130969169, 2130969442, 2130969510, 2130969530, 2130969532, 2130969533,
          2130969590};
  public static final int[] IDS_A0 = {16843072, 2130968883, 2130969215, 2130969612, 2130969620};
  /**
   * It holds 2130969351 to 2130969353 and 2130969530, 2130969532, 2130969533 and 2130969537, all
   * of which IDS_L3 also holds; IDS_L3 adds 2130969535, which is not here.
   */
  public static final int[] IDS_E0 =
      {16843039, 16843040, 16843840, 2130968656, 2130968681, 2130968682, 2130968683, 2130968684,
          2130968685, 2130968687, 2130968688, 2130968689, 2130968690, 2130969143, 2130969351, 2130969352,
          2130969353, 2130969530, 2130969532, 2130969533, 2130969537, 2130969612, 2130969620, 2130969624};
  /**
   * IDS_c1 is one of several single-entry arrays in this class; its value 2130968621 appears in no
   * other array.
   */
  public static final int[] IDS_c1 = {2130968621};
  public static final int[] IDS_d1 = {2130969575, 2130969623};
  /**
   * Its last five values, 2130968899 to 2130968905, are all in IDS_X6, which also holds 2130968901
   * and 2130968904 between them.
   */
  public static final int[] IDS_e1 =
      {16843071, 16843072, 2130968731, 2130968732, 2130968733, 2130968735, 2130968736, 2130968737,
          2130968899, 2130968900, 2130968902, 2130968903, 2130968905};
  /**
   * Its 11 entries run unbroken from 2130968739 to 2130968749, so in this array alone index equals
   * value minus 2130968739: 2130968745 sits at index 6.
   */
  public static final int[] IDS_f1 =
      {2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746,
          2130968747, 2130968748, 2130968749};
  public static final int[] IDS_h1 = {16843016, 2130968752, 2130968753, 2130968754};
  /**
   * Seven lower-range values lead, so the first upper-range entry, 2130968758, sits at index 7.
   */
  public static final int[] IDS_i1 =
      {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968758, 2130968759,
          2130968763, 2130968764, 2130968767, 2130968768, 2130968769, 2130968771, 2130968772, 2130968773,
          2130968774, 2130968775, 2130968776, 2130968777, 2130968782, 2130968783, 2130968784, 2130968786,
          2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130969047,
          2130969166, 2130969180, 2130969184, 2130969592, 2130969612, 2130969620, 2130969630, 2130969781,
          2130969796};
  public static final int[] IDS_Y1 = {2130968757, 2130968778, 2130968779, 2130968780, 2130969609, 2130969642,
      2130969643};
  public static final int[] IDS_g2 = {2130969200, 2130969202, 2130969203};
  public static final int[] IDS_h2 = {2130968797, 2130968800};
  public static final int[] IDS_k2 = {2130968798, 2130969382, 2130969610};
  public static final int[] IDS_o2 =
      {2130968812, 2130968813, 2130968814, 2130968906, 2130969061, 2130969062, 2130969063, 2130969064,
          2130969065, 2130969066, 2130969067, 2130969068, 2130969076, 2130969138, 2130969407, 2130969599,
          2130969601, 2130969681, 2130969830, 2130969832, 2130969833, 2130969840, 2130969843, 2130969846};
  public static final int[] IDS_N2 = {2130969258, 2130969259};
  /**
   * 16844359 here is the largest lower-range value in any array, and it is followed by two
   * upper-range values.
   */
  public static final int[] IDS_Q2 = {16843173, 16843551, 16844359, 2130968622, 2130969244};
  public static final int[] IDS_R2 = {16843015, 2130968719, 2130968729, 2130968730};
  /**
   * The first 27 entries are lower-range, so 2130968625 sits at index 27 here, while in IDS_V2,
   * with two extra lower-range entries, the same value sits at index 29.
   */
  public static final int[] IDS_S2 =
      {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
          16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
          16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968625, 2130968628,
          2130968676, 2130968677, 2130968678, 2130968751, 2130968888, 2130968889, 2130969010, 2130969107,
          2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115,
          2130969116, 2130969117, 2130969118, 2130969119, 2130969121, 2130969122, 2130969123, 2130969124,
          2130969125, 2130969156, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265,
          2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273,
          2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281,
          2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289,
          2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297,
          2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305,
          2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314,
          2130969315, 2130969318, 2130969323, 2130969496, 2130969497, 2130969546, 2130969553, 2130969558,
          2130969570, 2130969571, 2130969572, 2130969872, 2130969874, 2130969876, 2130969894};
  /**
   * Among IDS_S2, IDS_T2 and IDS_V2, only this array holds 2130969252, between 2130969156 and
   * 2130969260.
   */
  public static final int[] IDS_T2 =
      {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
          16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
          16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968676, 2130968677, 2130968678,
          2130968751, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968885, 2130968888,
          2130968889, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113,
          2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969121, 2130969122,
          2130969123, 2130969124, 2130969125, 2130969156, 2130969252, 2130969260, 2130969261, 2130969262,
          2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270,
          2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278,
          2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286,
          2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294,
          2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302,
          2130969303, 2130969304, 2130969305, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311,
          2130969312, 2130969313, 2130969314, 2130969315, 2130969318, 2130969319, 2130969323};
  public static final int[] IDS_U2 = {2130968891, 2130969557};
  /**
   * This array adds 16843189 and 16843190, which IDS_S2 lacks, and omits 2130969278 and
   * 2130969301, which IDS_S2 holds, so the two cannot be swapped without shifting positions.
   */
  public static final int[] IDS_V2 =
      {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
          16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
          16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
          2130968625, 2130968628, 2130968676, 2130968677, 2130968678, 2130968751, 2130968884, 2130968888,
          2130968889, 2130968994, 2130969010, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111,
          2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119,
          2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969156, 2130969260, 2130969261,
          2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269,
          2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277,
          2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286,
          2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294,
          2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969302, 2130969303,
          2130969304, 2130969305, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312,
          2130969313, 2130969314, 2130969315, 2130969318, 2130969323, 2130969496, 2130969497, 2130969546,
          2130969553, 2130969558, 2130969572, 2130969669, 2130969874, 2130969876};
  public static final int[] IDS_W2 = {2130969243, 2130969679};
  public static final int[] IDS_X2 = {16842931, 2130969255, 2130969256, 2130969257, 2130969306, 2130969316,
      2130969317};
  public static final int[] IDS_Y2 =
      {2130968635, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130968980,
          2130968981, 2130968982, 2130969444};
  public static final int[] IDS_Z2 =
      {2130968633, 2130968634, 2130968675, 2130968820, 2130969015, 2130969142, 2130969650, 2130969802};
  /**
   * Its single value, 2130969031, is also listed in IDS_a, IDS_k, IDS_i0, IDS_b3 and IDS_f3, among
   * others.
   */
  public static final int[] IDS_a3 = {2130969031};
  public static final int[] IDS_b3 = {2130968811, 2130969031, 2130969069, 2130969070, 2130969166, 2130969630,
      2130969634};
  /**
   * IDS_v3 holds only this array's first value, 2130968679, so both return index 0 for it.
   */
  public static final int[] IDS_c3 = {2130968679, 2130968680};
  public static final int[] IDS_f3 =
      {16842766, 2130968656, 2130968657, 2130968694, 2130969031, 2130969047, 2130969084, 2130969085,
          2130969166, 2130969178, 2130969406, 2130969567, 2130969592, 2130969612, 2130969620, 2130969630,
          2130969883};
  public static final int[] IDS_v3 = {2130968679};
  public static final int[] IDS_x3 = {2130969232, 2130969329};
  public static final int[] IDS_A3 = {2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133,
      2130969134};
  public static final int[] IDS_B3 =
      {16844082, 16844083, 16844095, 16844143, 16844144, 2130969126, 2130969135, 2130969136, 2130969137,
          2130969881};
  public static final int[] IDS_C3 = {16843017, 16843264, 2130969140};
  /**
   * IDS_H3 is this array without 16842960, so 16842961 is at index 2 here and at index 1 in
   * IDS_H3.
   */
  public static final int[] IDS_G3 = {16842755, 16842960, 16842961};
  public static final int[] IDS_H3 = {16842755, 16842961};
  public static final int[] IDS_I3 =
      {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
          16844049, 16844050, 16844051};
  public static final int[] IDS_J3 = {16843173, 16844052};
  public static final int[] IDS_K3 =
      {2130968624, 2130968691, 2130968713, 2130968907, 2130968968, 2130969193, 2130969194, 2130969195,
          2130969196, 2130969528, 2130969594, 2130969595, 2130969596, 2130969896};
  public static final int[] IDS_L3 = {2130969351, 2130969352, 2130969353, 2130969530, 2130969532, 2130969533,
      2130969535, 2130969537};
  public static final int[] IDS_P3 =
      {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
          16843560, 16843770, 16843840, 2130968972, 2130969141, 2130969496, 2130969498, 2130969872,
          2130969874, 2130969876};
  /**
   * IDS_Q3 and IDS_S3 both have 21 entries and match for the first 16; at index 16, IDS_Q3 holds
   * 2130969898 and IDS_S3 holds 2130969897, and after that both rise by one per entry, to
   * 2130969902 and 2130969901.
   */
  public static final int[] IDS_Q3 =
      {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
          16843840, 2130968972, 2130969141, 2130969496, 2130969498, 2130969874, 2130969876, 2130969898,
          2130969899, 2130969900, 2130969901, 2130969902};
  public static final int[] IDS_R3 =
      {2130968972, 2130969010, 2130969141, 2130969241, 2130969498, 2130969546, 2130969548, 2130969549,
          2130969550, 2130969551, 2130969644, 2130969874};
  public static final int[] IDS_S3 =
      {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
          16843840, 2130968972, 2130969141, 2130969496, 2130969498, 2130969874, 2130969876, 2130969897,
          2130969898, 2130969899, 2130969900, 2130969901};
  public static final int[] IDS_T3 =
      {2130969141, 2130969498, 2130969499, 2130969500, 2130969520, 2130969522, 2130969523, 2130969878,
          2130969879, 2130969880, 2130969891, 2130969892, 2130969893};
  public static final int[] IDS_U3 =
      {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
          2130968676, 2130968677, 2130968678, 2130968751, 2130968888, 2130968889, 2130969156, 2130969260,
          2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268,
          2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276,
          2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284,
          2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
          2130969293, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301,
          2130969302, 2130969303, 2130969304, 2130969305, 2130969307, 2130969308, 2130969309, 2130969310,
          2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969318, 2130969323, 2130969405,
          2130969410, 2130969445, 2130969449};
  public static final int[] IDS_V3 =
      {16842927, 16842948, 16843046, 16843047, 16843048, 2130968999, 2130969004, 2130969440,
          2130969628};
  public static final int[] IDS_W3 = {16842931, 16842996, 16842997, 16843137};
  public static final int[] IDS_X3 = {2130969197, 2130969201, 2130969868};
  public static final int[] IDS_Y3 = {16843436, 16843437};
  /**
   * Its last value, 2130968656, recurs in IDS_i0, IDS_f3, IDS_H5, IDS_K6 and IDS_Z9, among others.
   */
  public static final int[] IDS_Z3 =
      {2130968649, 2130968650, 2130968651, 2130968652, 2130968656};
  public static final int[] IDS_a4 =
      {2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359};
  public static final int[] IDS_b4 =
      {16843296, 16843916, 2130969023, 2130969637, 2130969638, 2130969639, 2130969640};
  public static final int[] IDS_j4 =
      {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968656, 2130968657, 2130968916,
          2130969031, 2130969179, 2130969181, 2130969182, 2130969183, 2130969185, 2130969186, 2130969592,
          2130969612, 2130969620, 2130969682, 2130969683, 2130969845};
  public static final int[] IDS_E4 =
      {16842766, 2130968756, 2130969609, 2130969643};
  /**
   * 2130969915 at its end is the largest value held by any array in the class.
   */
  public static final int[] IDS_J4 =
      {16843277, 2130968656, 2130968983, 2130968984, 2130968985, 2130968986, 2130969516, 2130969577,
          2130969913, 2130969914, 2130969915};
  public static final int[] IDS_T4 =
      {16843191, 16843192, 16843193, 16843194, 2130969213, 2130969225, 2130969226, 2130969233,
          2130969234, 2130969239};
  public static final int[] IDS_e5 =
      {16843237, 2130968734, 2130968758, 2130968760, 2130968761, 2130968762, 2130968763, 2130969592,
          2130969612, 2130969620, 2130969673, 2130969682, 2130969683};
  /**
   * Both values of IDS_s5, 2130968729 and 2130969885, are in this array, and IDS_x7 holds only
   * 2130969885, so each of the three contains the next smaller one.
   */
  public static final int[] IDS_f5 =
      {16843015, 2130968719, 2130968721, 2130968723, 2130968724, 2130968729, 2130968750, 2130968765,
          2130969048, 2130969055, 2130969885};
  public static final int[] IDS_q5 = {2130969674, 2130969675};
  public static final int[] IDS_r5 =
      {2130969000, 2130969002, 2130969003, 2130969005, 2130969250};
  public static final int[] IDS_s5 = {2130968729, 2130969885};
  /**
   * The pair 2130969612 and 2130969620 also appears together in IDS_E0, IDS_i1, IDS_g7 and IDS_u8.
   */
  public static final int[] IDS_v5 = {2130969612, 2130969620};
  public static final int[] IDS_y5 =
      {2130969806, 2130969807, 2130969808, 2130969809, 2130969863, 2130969864, 2130969865};
  /**
   * IDS_z5 and IDS_D5 differ only in their first entry, 16843958 against 16842804, so binarySearch
   * for 16844159 returns 1 in both.
   */
  public static final int[] IDS_z5 = {16843958, 16844159, 2130969328};
  public static final int[] IDS_D5 = {16842804, 16844159, 2130969328};
  public static final int[] IDS_H5 = {2130968656, 2130968799, 2130969242};
  public static final int[] IDS_I5 = {2130969347, 2130969349, 2130969510, 2130969691, 2130969831};
  public static final int[] IDS_O5 =
      {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
  public static final int[] IDS_P5 =
      {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
          16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968623,
          2130968892, 2130969185, 2130969186, 2130969518, 2130969626, 2130969853};
  public static final int[] IDS_Q5 =
      {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969566, 2130969684};
  public static final int[] IDS_R5 =
      {2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455};
  public static final int[] IDS_S5 =
      {2130968625, 2130968628, 2130969010, 2130969495, 2130969497, 2130969546, 2130969570, 2130969571,
          2130969572, 2130969874};
  public static final int[] IDS_T5 = {2130969521, 2130969524};
  public static final int[] IDS_U5 =
      {2130968631, 2130968969, 2130969252, 2130969456, 2130969496, 2130969631};
  public static final int[] IDS_V5 = {2130968987, 2130969253};
  public static final int[] IDS_W5 = {2130969733, 2130969734, 2130969735};
  public static final int[] IDS_X5 = {16843093, 16843097, 16843173, 2130969350, 2130969612};
  public static final int[] IDS_d6 =
      {2130968614, 2130968656, 2130969031, 2130969211, 2130969212, 2130969217, 2130969218, 2130969222,
          2130969223, 2130969224, 2130969236, 2130969237, 2130969238, 2130969239, 2130969247, 2130969441};
  public static final int[] IDS_u6 =
      {2130969159, 2130969220, 2130969443, 2130969530, 2130969535, 2130969537, 2130969612, 2130969620};
  public static final int[] IDS_v6 =
      {16842931, 16842964, 16842973, 16843039, 2130968697, 2130969002, 2130969003, 2130969021,
          2130969031, 2130969159, 2130969212, 2130969214, 2130969216, 2130969217, 2130969218, 2130969219,
          2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
          2130969235, 2130969237, 2130969239, 2130969240, 2130969441, 2130969612, 2130969620, 2130969685,
          2130969686, 2130969687, 2130969688, 2130969854};
  public static final int[] IDS_w6 = {2130968796, 2130969732};
  public static final int[] IDS_x6 =
      {2130968637, 2130969007, 2130969008, 2130969009, 2130969327, 2130969401, 2130969409, 2130969501,
          2130969514, 2130969526, 2130969593, 2130969654, 2130969655, 2130969656, 2130969657, 2130969658,
          2130969855, 2130969856, 2130969857};
  public static final int[] IDS_y6 = {16843126, 16843465, 2130969527};
  public static final int[] IDS_z6 = {2130969670};
  public static final int[] IDS_A6 =
      {16842972, 16843551, 2130969294, 2130969496, 2130969894};
  public static final int[] IDS_B6 = {2130969382};
  public static final int[] IDS_D6 = {2130969447, 2130969886};
  public static final int[] IDS_E6 = {2130969529, 2130969536};
  public static final int[] IDS_F6 =
      {16842948, 16842987, 16842993, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090,
          2130969254, 2130969591, 2130969649, 2130969660};
  public static final int[] IDS_H6 = {2130969206};
  public static final int[] IDS_I6 = {2130968686};
  public static final int[] IDS_K6 =
      {16842804, 16843087, 16843088, 2130968656, 2130968988, 2130968990, 2130969031, 2130969139,
          2130969167, 2130969510, 2130969682, 2130969683, 2130969829};
  public static final int[] IDS_L6 =
      {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968626, 2130968627,
          2130968639, 2130968646, 2130968656, 2130968801, 2130968882, 2130968989, 2130969144, 2130969159,
          2130969167, 2130969187, 2130969251, 2130969573, 2130969574, 2130969602, 2130969603, 2130969604,
          2130969689, 2130969698, 2130969884, 2130969895};
  public static final int[] IDS_M6 =
      {2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968918, 2130968919, 2130968920,
          2130968921, 2130968922};
  public static final int[] IDS_X6 =
      {2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130969612,
          2130969620, 2130969682, 2130969683};
  public static final int[] IDS_Y6 =
      {16843039, 16843040, 16843840, 2130968656, 2130968681, 2130968910, 2130969612, 2130969620};
  public static final int[] IDS_e7 =
      {16842766, 16842788, 16843078, 16843486, 16843487, 2130969157, 2130969158, 2130969245,
          2130969246, 2130969448, 2130969803, 2130969804, 2130969805, 2130969810, 2130969811,
          2130969812, 2130969816, 2130969817, 2130969818, 2130969819, 2130969820, 2130969824,
          2130969825, 2130969826, 2130969859, 2130969860, 2130969861, 2130969866, 2130969867,
          2130969868};
  public static final int[] IDS_f7 = {2130969646, 2130969647, 2130969648};
  public static final int[] IDS_g7 =
      {16843039, 2130968612, 2130968629, 2130968653, 2130968656, 2130968657, 2130969031, 2130969402,
          2130969612, 2130969620};
  public static final int[] IDS_r7 = {16842930, 16843126, 16843131, 16843362, 2130969561};
  public static final int[] IDS_s7 = {16842960, 2130968890};
  public static final int[] IDS_t7 =
      {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  public static final int[] IDS_u7 = {16843161};
  public static final int[] IDS_v7 = {2130968991};
  public static final int[] IDS_w7 =
      {16843044, 16843045, 16843074, 2130969632, 2130969653, 2130969699, 2130969700, 2130969702,
          2130969813, 2130969814, 2130969815, 2130969858, 2130969870, 2130969871};
  public static final int[] IDS_x7 = {2130969885};
  public static final int[] IDS_y7 = {16842754, 16842994, 16843087};
  /**
   * Its 27 entries run from 2130969703 to 2130969731 without 2130969725 and 2130969728, so
   * 2130969726 sits at index 22, not 23 as subtracting the first value would give.
   */
  public static final int[] IDS_C7 =
      {2130969703, 2130969704, 2130969705, 2130969706, 2130969707, 2130969708, 2130969709, 2130969710,
          2130969711, 2130969712, 2130969713, 2130969714, 2130969715, 2130969716, 2130969717, 2130969718,
          2130969719, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724, 2130969726, 2130969727,
          2130969729, 2130969730, 2130969731};
  /**
   * Its last four values, 2130969127, 2130969136, 2130969736 and 2130969791, are also the
   * last-but-two, last-but-one and other closing entries of IDS_D.
   */
  public static final int[] IDS_e8 =
      {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
          16843108, 16843692, 16844165, 2130969127, 2130969136, 2130969736, 2130969791};
  public static final int[] IDS_s8 = {2130969786};
  /**
   * Seven lower-range values lead, so the first upper-range entry, 2130968702, sits at index 7.
   */
  public static final int[] IDS_u8 =
      {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968702, 2130968703,
          2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709, 2130968710,
          2130968711, 2130968712, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927,
          2130968928, 2130968970, 2130968971, 2130969037, 2130969038, 2130969039, 2130969040,
          2130969041, 2130969042, 2130969043, 2130969044, 2130969049, 2130969050, 2130969051,
          2130969052, 2130969053, 2130969054, 2130969056, 2130969057, 2130969060, 2130969161,
          2130969162, 2130969163, 2130969164, 2130969170, 2130969171, 2130969172, 2130969173,
          2130969541, 2130969542, 2130969543, 2130969544, 2130969545, 2130969554, 2130969555,
          2130969556, 2130969563, 2130969564, 2130969565, 2130969612, 2130969620, 2130969662,
          2130969663, 2130969664, 2130969665, 2130969666, 2130969667, 2130969668, 2130969695,
          2130969696, 2130969697};
  public static final int[] IDS_P9 = {16842804, 2130969045, 2130969046};
  /**
   * It holds all six IDS_a values from 2130968893 to 2130968898, plus 2130969346, 2130969561,
   * 2130969690 and 2130969830 from IDS_a.
   */
  public static final int[] IDS_T9 =
      {16842927, 16843072, 2130968720, 2130968809, 2130968810, 2130968893, 2130968894, 2130968895,
          2130968896, 2130968897, 2130968898, 2130969346, 2130969348, 2130969403, 2130969441,
          2130969508, 2130969509, 2130969561, 2130969690, 2130969692, 2130969693, 2130969830,
          2130969834, 2130969835, 2130969836, 2130969837, 2130969838, 2130969839, 2130969841,
          2130969842};
  public static final int[] IDS_U9 =
      {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968656, 2130969629};
  /**
   * Every one of its 12 values is also in IDS_P3, which adds 16843551 and six more upper-range
   * values.
   */
  public static final int[] IDS_V9 =
      {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
          16843770, 16843840, 2130969872};
  public static final int[] IDS_W9 =
      {16842960, 2130968645, 2130968886, 2130968887, 2130969026, 2130969253, 2130969493, 2130969546,
          2130969661, 2130969873, 2130969875};
  public static final int[] IDS_X9 =
      {2130968890, 2130969586, 2130969587, 2130969588, 2130969589};
  /**
   * Its first entry, 16842752, is the smallest value held by any array in the class.
   */
  public static final int[] IDS_Y9 =
      {16842752, 16842970, 2130969531, 2130969534, 2130969801};
  public static final int[] IDS_Z9 = {16842964, 2130968656, 2130968657};
  /**
   * 16842948 is also the first entry of IDS_S2, IDS_T2, IDS_V2, IDS_U3 and IDS_F6.
   */
  public static final int[] IDS_aa = {16842948};
  /**
   * Three lower-range values only; 16842960 is also in IDS_i, IDS_G3 and IDS_W9, among others.
   */
  public static final int[] IDS_ba = {16842960, 16842994, 16842995};
}
