package app.profile;

import a.e.f.x.a_2;

import com.galvovik.hometeamns.models.MemberProfile;

import java.util.List;

/**
 * Exists only so List<? extends MemberProfile> is kept as the generic superclass's type argument.
 */
public final class MemberProfileListToken extends a_2<List<? extends MemberProfile>> {
}
