/*
 * Carries a team-list request's parameters; it adds nothing, so checkParams comes from
 * RequestParams.
 */
package com.dalneno.convenientcalerdar.request.TeamListRequest;

import com.dalneno.convenientcalerdar.request.RequestParams;

public class TeamListRequestParams extends RequestParams {
}
