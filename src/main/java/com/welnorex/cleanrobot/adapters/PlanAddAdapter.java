package com.welnorex.cleanrobot.adapters;

/**
 * Adapter of the schedule screens' list. ActivityPlanAdd and ActivityPlanModify only declare a
 * field of this type and never give the list an adapter, so no member is needed.
 */
public class PlanAddAdapter {
}
