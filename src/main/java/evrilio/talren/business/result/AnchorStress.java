package evrilio.talren.business.result;

import evrilio.talren.business.soilaction.SingleAnchor;

public interface AnchorStress extends LuedStress<SingleAnchor> {
}
