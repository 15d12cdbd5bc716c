/*
 * Page class with no members of its own; all behavior comes from SuperPhonePage.
 */
package com.quaralia.ztb.ui.kbjl;

import com.quaralia.ztb.ui.superview.SuperPhonePage;

public class KbjlDetailView extends SuperPhonePage {
}
