package app.family.member;

import com.google.gson.reflect.TypeToken;
import com.galvovik.hometeamns.models.MemberProfile;

import java.util.List;

/** Type token for deserializing a list of member profiles. */
public final class MemberProfileListToken2 extends TypeToken<List<? extends MemberProfile>> {
}
