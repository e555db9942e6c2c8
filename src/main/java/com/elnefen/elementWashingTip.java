/*
 * Fixed set of thirty-two washing-tip label constants, plus none as the last constant; the type
 * declares no fields or methods.
 */
package com.elnefen;

enum elementWashingTip
{
	label_wr_donot,
	label_b_any,
	label_b_dont_s,
	label_dc_circle,
	label_dc_donot,
	label_dc_p,
	label_dr_donot,
	label_hndw,
	label_ir_dontt,
	label_ir_tall,
	label_ir_tallh,
	label_ir_talll,
	label_ir_tallm,
	label_mw30c,
	label_mw40c,
	label_mw50c,
	label_mw60c,
	label_mw70c,
	label_mw95c,
	label_td_donot,
	label_w_donot,
	label_td_norm,
	label_td_nor_l,
	label_td_nor_m,
	label_td_nor_h,
	label_td_nornh,
	label_b_nonchl,
	label_dc_a,
	label_dc_f,
	label_dr_line,
	label_hndw30cb,
	label_hndw40cb,
	none
}
