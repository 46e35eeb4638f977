/* Part of the backend stand-in (see BackendServer): prescriptions, medicines and CA signing tasks. */
package stub.backend;

import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.util.APPConst;

import java.util.List;

public class PrescriptionRoutes implements Routes {
    @Override
    public void register(Router router, Store store) {
        router.add("GET", APPConst.URL_GET_CA_UNSIGN_LIST, req -> {
            JsonObject doctor = AccountRoutes.doctor(store, req);
            if (doctor == null) {
                return Res.fail(401, "登录已失效");
            }
            boolean signed = "true".equals(req.param("is_self_sign"));
            List<JsonObject> tasks = store.all("ca_sign_tasks", row -> AccountRoutes.string(row, "doctor_id").equals(AccountRoutes.string(doctor, "doctor_id"))
                    && row.get("is_self_sign").getAsBoolean() == signed);
            return Res.ok(AccountRoutes.page(tasks, req.intParam("pageCur", 1), req.intParam("pageSize", 20)));
        });
    }
}
