/*
 * Table of int constants written as literals, not as references to another class. Each value from
 * 2131099648 to 2131099801 is used exactly once across the 154 fields, so there are no gaps and no
 * duplicates. Names are in alphabetical order, but values follow a different order. Each field is
 * a static final int with a constant initializer, so it is a compile-time constant that the
 * compiler copies into the classes that use it; after a value changes, those classes must be
 * recompiled or they keep the old number.
 */
package com.evmeRen.superlight;

/**
 * Holds constants only; since the values are literals, they do not follow any later change to the
 * numbers they were taken from.
 */
public final class IdRes {
    /**
     * The nine al_ values run from 2131099652 to 2131099660, one apart, in the same order as their
     * names.
     */
    public static final int al_e = 2131099652;
    public static final int al_i = 2131099653;
    public static final int al_in = 2131099654;
    public static final int al_l = 2131099655;
    public static final int al_n = 2131099656;
    public static final int al_nin = 2131099657;
    public static final int al_r = 2131099658;
    public static final int al_t = 2131099659;
    public static final int al_tt = 2131099660;
    /**
     * app_name, at 2131099795, comes just before k1 at 2131099796, so in value order it sits at
     * the end of the table and not among the a names.
     */
    public static final int app_name = 2131099795;
    public static final int b_power = 2131099662;
    /**
     * From bc at 2131099663 through bt at 2131099676, the b names rise one apart in declaration
     * order, because each value follows the previous one.
     */
    public static final int bc = 2131099663;
    public static final int bd = 2131099664;
    public static final int bf = 2131099665;
    public static final int bh = 2131099666;
    public static final int bl_off = 2131099667;
    public static final int bl_on = 2131099668;
    public static final int bm = 2131099669;
    public static final int bp = 2131099670;
    public static final int brc_h = 2131099671;
    public static final int brc_l = 2131099672;
    public static final int brc_n = 2131099673;
    public static final int bsd = 2131099674;
    public static final int bsu = 2131099675;
    public static final int bt = 2131099676;
    /**
     * cl, at 2131099678, falls between sl_cc at 2131099677 and sl_c at 2131099679, so the cl_ and
     * sl_ names interleave in value order.
     */
    public static final int cl = 2131099678;
    /**
     * cl_a, at 2131099661, is the smallest cl_ value and sits just before b_power at 2131099662;
     * the other cl_ values are spread up to cl_s at 2131099752.
     */
    public static final int cl_a = 2131099661;
    public static final int cl_cg = 2131099682;
    public static final int cl_cgd = 2131099685;
    public static final int cl_cn = 2131099680;
    public static final int cl_cog = 2131099684;
    public static final int cl_cy = 2131099681;
    /**
     * cl_dd, at 2131099720, lies inside the set_ run, between set_bt_t at 2131099719 and set_dis
     * at 2131099721.
     */
    public static final int cl_dd = 2131099720;
    public static final int cl_de = 2131099683;
    public static final int cl_e = 2131099723;
    public static final int cl_in = 2131099727;
    public static final int cl_l = 2131099729;
    public static final int cl_lsd = 2131099746;
    public static final int cl_lss = 2131099745;
    public static final int cl_md = 2131099698;
    public static final int cl_mo = 2131099697;
    public static final int cl_o = 2131099701;
    public static final int cl_s = 2131099752;
    public static final int cl_sf = 2131099724;
    public static final int cl_ss = 2131099741;
    /**
     * The six k fields hold the six largest values, 2131099796 to 2131099801, so the highest value
     * in the table is k6.
     */
    public static final int k1 = 2131099796;
    public static final int k2 = 2131099797;
    public static final int k3 = 2131099798;
    public static final int k4 = 2131099799;
    public static final int k5 = 2131099800;
    public static final int k6 = 2131099801;
    /**
     * The ll_ and ls_ values continue in declaration order from mc_it at 2131099687: ll_dis is
     * 2131099688 and ls_u is 2131099693.
     */
    public static final int ll_dis = 2131099688;
    public static final int ll_n = 2131099689;
    public static final int ls_ce = 2131099651;
    public static final int ls_d = 2131099690;
    public static final int ls_h = 2131099691;
    public static final int ls_n = 2131099692;
    public static final int ls_u = 2131099693;
    /**
     * The mc_ names are split in value order: mc_im and mc_it are 2131099686 and 2131099687, while
     * mc_s and mc_sp come much later at 2131099749 and 2131099750.
     */
    public static final int mc_im = 2131099686;
    public static final int mc_it = 2131099687;
    public static final int mc_m = 2131099694;
    public static final int mc_ml = 2131099695;
    public static final int mc_ms = 2131099696;
    public static final int mc_r = 2131099712;
    public static final int mc_s = 2131099749;
    public static final int mc_sp = 2131099750;
    public static final int not_off = 2131099699;
    public static final int nt = 2131099700;
    public static final int off_int = 2131099702;
    public static final int on_int = 2131099703;
    public static final int p_cl = 2131099704;
    public static final int p_cld = 2131099705;
    public static final int r_ad = 2131099706;
    public static final int r_ae = 2131099707;
    public static final int r_av = 2131099708;
    /**
     * r_nev, at 2131099648, is the lowest value in the table, and r_tf and r_tfm follow at
     * 2131099649 and 2131099650, away from the other r_ values.
     */
    public static final int r_nev = 2131099648;
    public static final int r_sg = 2131099709;
    public static final int r_sg_d = 2131099710;
    public static final int r_ss = 2131099711;
    public static final int r_tf = 2131099649;
    public static final int r_tfm = 2131099650;
    public static final int s_n = 2131099713;
    /**
     * From set at 2131099715 to set_vib at 2131099748, the set_ values rise with their names,
     * except where a cl_ value takes a place, as cl_e does at 2131099723.
     */
    public static final int set = 2131099715;
    public static final int set_ask = 2131099716;
    public static final int set_br = 2131099717;
    public static final int set_bt = 2131099718;
    public static final int set_bt_t = 2131099719;
    public static final int set_dis = 2131099721;
    public static final int set_ds = 2131099722;
    public static final int set_glob = 2131099725;
    public static final int set_int = 2131099726;
    public static final int set_ks = 2131099728;
    public static final int set_mi = 2131099730;
    public static final int set_or = 2131099731;
    /**
     * The six set_or values run from 2131099731 to 2131099736 without a break.
     */
    public static final int set_or_a = 2131099732;
    public static final int set_or_l = 2131099733;
    public static final int set_or_lr = 2131099734;
    public static final int set_or_p = 2131099735;
    public static final int set_or_pr = 2131099736;
    public static final int set_pi = 2131099737;
    public static final int set_pri = 2131099738;
    public static final int set_pri_v = 2131099739;
    public static final int set_said = 2131099740;
    public static final int set_sha = 2131099742;
    public static final int set_sn = 2131099743;
    public static final int set_sn_sb = 2131099744;
    public static final int set_t = 2131099747;
    public static final int set_vib = 2131099748;
    public static final int sl_c = 2131099679;
    public static final int sl_cc = 2131099677;
    public static final int sl_s = 2131099751;
    public static final int sl_scr = 2131099714;
    public static final int tte = 2131099753;
    public static final int tte_d = 2131099754;
    /**
     * The three ui_ values, 2131099755 to 2131099757, come right after tte_d at 2131099754.
     */
    public static final int ui_t1m = 2131099755;
    public static final int ui_tm = 2131099756;
    public static final int ui_toff = 2131099757;
    /**
     * The seventeen vm_ values fill 2131099758 to 2131099774 without a break, in the same order as
     * their names.
     */
    public static final int vm_em = 2131099758;
    public static final int vm_et = 2131099759;
    public static final int vm_exit_m = 2131099760;
    public static final int vm_exit_t = 2131099761;
    public static final int vm_iem = 2131099762;
    public static final int vm_iet = 2131099763;
    public static final int vm_nii = 2131099764;
    public static final int vm_nim = 2131099765;
    public static final int vm_nir = 2131099766;
    public static final int vm_nit = 2131099767;
    public static final int vm_no_m = 2131099768;
    public static final int vm_no_t = 2131099769;
    public static final int vm_sdm = 2131099770;
    public static final int vm_sdt = 2131099771;
    public static final int vm_vm = 2131099772;
    public static final int vm_vt = 2131099773;
    public static final int vm_vu = 2131099774;
    /**
     * The twenty wc_ values fill 2131099775 to 2131099794 without a break, and end one below
     * app_name.
     */
    public static final int wc_act = 2131099775;
    public static final int wc_br = 2131099776;
    public static final int wc_cb = 2131099777;
    public static final int wc_cbl = 2131099778;
    public static final int wc_cg = 2131099779;
    public static final int wc_cn = 2131099780;
    public static final int wc_co = 2131099781;
    public static final int wc_col = 2131099782;
    public static final int wc_cp = 2131099783;
    public static final int wc_cpi = 2131099784;
    public static final int wc_cr = 2131099785;
    public static final int wc_cw = 2131099786;
    public static final int wc_cy = 2131099787;
    public static final int wc_fl = 2131099788;
    public static final int wc_more = 2131099789;
    public static final int wc_rand = 2131099790;
    public static final int wc_save = 2131099791;
    public static final int wc_type = 2131099792;
    public static final int wc_type_b = 2131099793;
    public static final int wc_type_l = 2131099794;
}
