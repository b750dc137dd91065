// Stand-in for the app's server (not to be had): the user's cars (list, add with plate validation and duplicate
// refusal, set default, delete) and the car brands and models, answered from the TestServer's state (tables cars,
// carBrands).
package com.dratavik.parkingwe.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.regex.Pattern;

import static com.dratavik.parkingwe.server.ServerState.TIME;

public final class CarRoutes {

    /** Province abbreviation, a letter, then five (or six for new-energy cars) letters or digits; no I or O. */
    static final Pattern PLATE = Pattern.compile(
            "[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-HJ-NP-Z][A-HJ-NP-Z0-9]{5,6}");
    private static final int REWARD_POINTS = 50;
    private static final String LOGO = "/files/car_logo.png";

    private CarRoutes() {
    }

    public static void register(TestServer server) {
        server.route("/usercar/getUserCarList.do", CarRoutes::carList);
        server.route("/usercar/addCarInformation.do", CarRoutes::addCar);
        server.route("/usercar/updateUserCarInfo.do", CarRoutes::updateCar);
        server.route("/usercar/delCarInformation.do", CarRoutes::deleteCar);
        server.route("/usermodels/queryAllCarBrand", CarRoutes::brands);
        server.route("/usermodels/getModelsByBrand", CarRoutes::models);
        server.route("/usermodels/saveCarModelsInfo", CarRoutes::saveModel);
        server.route(LOGO, (req, state) -> logo());
    }

    /** The one picture served for brand and model logos: a small PNG drawn here. */
    static byte[] logo() throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, 0x2B77E9);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The user's cars in the order they were added, and the points for verifying a car. */
    static Object carList(Request req, ServerState state) {
        String userId = req.param("userId", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : state.table("cars")) {
            if (userId.equals(e.getAsJsonObject().get("userId").getAsString())) {
                list.add(e.deepCopy());
            }
        }
        JsonObject reply = TestServer.ok();
        reply.add("userCarInfoList", list);
        reply.addProperty("rewardIntegrationNum", REWARD_POINTS);
        return reply;
    }

    static Object addCar(Request req, ServerState state) {
        String userId = req.param("userId", "");
        String plate = req.param("carNumber", "").trim().toUpperCase();
        if (userId.isEmpty() || state.user(userId) == null) {
            return TestServer.fail(1, "用户不存在");
        }
        if (!PLATE.matcher(plate).matches()) {
            return TestServer.fail(1, "车牌号格式不正确");
        }
        boolean hasCars = false;
        int maxSeq = 500;
        for (JsonElement e : state.table("cars")) {
            JsonObject car = e.getAsJsonObject();
            maxSeq = Math.max(maxSeq, car.get("carSeq").getAsInt());
            if (userId.equals(car.get("userId").getAsString())) {
                hasCars = true;
                if (plate.equals(car.get("carNumber").getAsString())) {
                    return TestServer.fail(1, "该车辆已添加");
                }
            }
        }
        JsonObject car = new JsonObject();
        car.addProperty("carSeq", maxSeq + 1);
        car.addProperty("userId", Integer.parseInt(userId));
        car.addProperty("carNumber", plate);
        car.addProperty("isDefault", hasCars ? 0 : 1);
        car.addProperty("authentication", 0);
        car.addProperty("queryViolation", 1);
        car.addProperty("brand", "");
        car.addProperty("type", "");
        car.addProperty("carPicture", "");
        car.addProperty("createTime", LocalDateTime.now().format(TIME));
        state.table("cars").add(car);
        JsonObject reply = TestServer.ok("添加成功");
        reply.addProperty("carSeq", maxSeq + 1);
        return reply;
    }

    /** isDefault 1 makes the car the user's only default; 0 clears its flag. */
    static Object updateCar(Request req, ServerState state) {
        JsonObject car = state.find("cars", "carSeq", req.param("carSeq", ""));
        if (car == null) {
            return TestServer.fail(1, "车辆不存在");
        }
        int isDefault = req.intParam("isDefault", 0) == 1 ? 1 : 0;
        if (isDefault == 1) {
            for (JsonElement e : state.table("cars")) {
                JsonObject other = e.getAsJsonObject();
                if (other.get("userId").equals(car.get("userId"))) {
                    other.addProperty("isDefault", 0);
                }
            }
        }
        car.addProperty("isDefault", isDefault);
        return TestServer.ok("设置成功");
    }

    static Object deleteCar(Request req, ServerState state) {
        String carSeq = req.param("carSeq", "");
        for (Iterator<JsonElement> it = state.table("cars").iterator(); it.hasNext(); ) {
            if (carSeq.equals(it.next().getAsJsonObject().get("carSeq").getAsString())) {
                it.remove();
                return TestServer.ok("删除成功");
            }
        }
        return TestServer.fail(1, "车辆不存在");
    }

    static Object brands(Request req, ServerState state) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.table("carBrands")) {
            JsonObject brand = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.add("id", brand.get("id"));
            row.add("initial", brand.get("initial"));
            row.add("name", brand.get("name"));
            row.addProperty("logo", req.absoluteUrl(brand.get("logo").getAsString()));
            list.add(row);
        }
        return TestServer.ok("modelsBrandInfoList", list);
    }

    /** The brand's series, each with its models. */
    static Object models(Request req, ServerState state) {
        JsonObject brand = state.find("carBrands", "id", req.param("brandId", ""));
        if (brand == null) {
            return TestServer.fail(1, "品牌不存在");
        }
        JsonArray result = new JsonArray();
        for (JsonElement s : brand.getAsJsonArray("series")) {
            JsonObject series = s.getAsJsonObject().deepCopy();
            for (JsonElement m : series.getAsJsonArray("list")) {
                JsonObject model = m.getAsJsonObject();
                model.addProperty("logo", req.absoluteUrl(model.get("logo").getAsString()));
            }
            result.add(series);
        }
        return TestServer.ok("result", result);
    }

    /** Stores brand and model on the car; the uploaded picture is kept as its size only. */
    static Object saveModel(Request req, ServerState state) {
        JsonObject car = state.find("cars", "carSeq", req.param("carSeq", ""));
        String brand = req.param("carBrand", "");
        String model = req.param("carModels", "");
        if (car == null || brand.isEmpty() || model.isEmpty()) {
            return TestServer.fail(1, "参数错误");
        }
        car.addProperty("brand", brand);
        car.addProperty("type", model);
        Request.Upload picture = req.file("carPicture");
        car.addProperty("carPictureBytes", picture == null ? 0 : picture.content.length);
        return TestServer.ok();
    }
}
