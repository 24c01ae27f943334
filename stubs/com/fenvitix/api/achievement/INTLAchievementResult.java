// Stand-in for the INTL SDK core's achievement result (outside code, not in the tree).
package com.fenvitix.api.achievement;

import com.fenvitix.api.INTLResult;

public class INTLAchievementResult extends INTLResult {
}
