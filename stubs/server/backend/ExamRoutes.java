// Backend stand-in: exams, course quizzes, surveys, their answers and scores, and the result radar.
// Seeded from stubs/server/exams.json; scores are computed from the stored right answers. The results are
// the one record of them: the task area reads each plan item's result (its "item") from here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ExamRoutes {

    static final int UNLIMITED = 255;
    static final String[] TYPE_NAMES = {"Single choice", "Multiple choice", "Subjective", "", "True or false", "Sort"};

    final Map<Integer, JsonObject> exams = new ConcurrentHashMap<>();
    final Map<Integer, JsonObject> quizzes = new ConcurrentHashMap<>();
    final Map<Integer, JsonObject> surveys = new ConcurrentHashMap<>();
    /** Result records by id: exam or survey, user, plan item, and what was submitted. */
    public final Map<Integer, JsonObject> results = new ConcurrentHashMap<>();
    /** Last quiz score by "user/quiz". */
    public final Map<String, Integer> quizScores = new ConcurrentHashMap<>();

    ExamRoutes() throws IOException {
        JsonObject seed = BackendServer.load("exams.json");
        for (JsonElement e : seed.getAsJsonArray("exams")) {
            exams.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("quizzes")) {
            quizzes.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("surveys")) {
            surveys.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("results")) {
            add(e.getAsJsonObject().deepCopy());
        }
    }

    /** Adds a result record; an exam's not yet taken has all its attempts left. */
    private JsonObject add(JsonObject r) {
        if (r.has("exam") && !r.has("status")) {
            r.addProperty("left", exams.get(r.get("exam").getAsInt()).get("attempts").getAsInt());
            r.addProperty("status", 0);
        }
        results.put(r.get("id").getAsInt(), r);
        return r;
    }

    /** The user's result of a plan item ("exam" or "survey" of that id), made when the item is first shown. */
    synchronized JsonObject resultOf(String user, int item, String kind, int id) {
        for (JsonObject r : results.values()) {
            if (r.has("item") && r.get("item").getAsInt() == item && r.get("user").getAsString().equals(user)) {
                return r;
            }
        }
        int next = 1 + results.keySet().stream().mapToInt(Integer::intValue).max().orElse(0);
        return add(BackendServer.obj("id", next, kind, id, "user", user, "item", item));
    }

    static void register(BackendServer s) {
        ExamRoutes x;
        try {
            x = new ExamRoutes();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        s.areas.put("exams", x);
        s.on("GET", "quiz/v2/learner/exam/(\\d+)/", true, r -> {
            JsonObject res = x.result(r, r.q("exam_result"), Integer.parseInt(r.match.group(1)));
            if (res == null) {
                return BackendServer.ok(BackendServer.obj("code", 40610));
            }
            if (res.get("status").getAsInt() == 1) {
                return BackendServer.ok(BackendServer.obj("code", 40612));
            }
            if (res.get("left").getAsInt() == 0) {
                return BackendServer.ok(BackendServer.obj("code", 40605));
            }
            JsonObject exam = x.exams.get(res.get("exam").getAsInt());
            return BackendServer.ok(BackendServer.obj("code", 0, "detail", BackendServer.obj("name", exam.get("name"),
                    "duration", exam.get("duration"), "questions", hideAnswers(exam.getAsJsonArray("questions"), base(r)))));
        });
        s.on("POST", "quiz/v2/learner/exam/answer/", true, r -> {
            JsonObject res = x.result(r, r.b("exam_result"), 0);
            if (res == null) {
                return BackendServer.ok(BackendServer.obj("code", 40610));
            }
            if (res.get("status").getAsInt() == 1) {
                return BackendServer.ok(BackendServer.obj("code", 40615));
            }
            int left = res.get("left").getAsInt();
            if (left == 0) {
                return BackendServer.ok(BackendServer.obj("code", 40605));
            }
            JsonObject exam = x.exams.get(res.get("exam").getAsInt());
            JsonArray answers = r.body.getAsJsonArray("answers");
            int score = score(exam.getAsJsonArray("questions"), answers);
            boolean marking = hasSubjective(exam.getAsJsonArray("questions"));
            boolean passed = !marking && score >= exam.get("passmark").getAsInt();
            if (left != UNLIMITED) {
                left--;
            }
            res.add("answers", answers);
            res.addProperty("score", score);
            res.addProperty("status", marking ? 1 : 2);
            res.addProperty("passed", passed);
            res.addProperty("left", left);
            res.addProperty("exam_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            return BackendServer.ok(BackendServer.obj("code", 0, "detail", BackendServer.obj("score", score,
                    "left_spent_time", left, "status", marking ? 1 : 2, "current_is_passed", passed)));
        });
        s.on("GET", "quiz/learner/exam/answer/(\\d+)/", true, r -> {
            JsonObject res = x.result(r, r.q("exam_result"), Integer.parseInt(r.match.group(1)));
            if (res == null) {
                return BackendServer.ok(BackendServer.obj("code", 40610));
            }
            JsonObject exam = x.exams.get(res.get("exam").getAsInt());
            if (!res.has("answers")) {
                return BackendServer.ok(BackendServer.obj("code", 40616));
            }
            if (!exam.get("show_answer").getAsBoolean()) {
                return BackendServer.ok(BackendServer.obj("code", 40606));
            }
            return BackendServer.ok(BackendServer.obj("code", 0, "detail", BackendServer.obj("duration", 0,
                    "questions", withAnswers(exam.getAsJsonArray("questions"), res.getAsJsonArray("answers"), base(r)))));
        });
        s.on("GET", "quiz/learner/quiz-detail/(\\d+)/", true, r -> {
            JsonObject quiz = x.quizzes.get(Integer.parseInt(r.match.group(1)));
            if (quiz == null) {
                return BackendServer.status(404, "Not found.");
            }
            return BackendServer.ok(BackendServer.obj("name", quiz.get("name"), "passmark", quiz.get("passmark"),
                    "duration", quiz.get("duration"), "questions", hideAnswers(quiz.getAsJsonArray("questions"), base(r))));
        });
        s.on("POST", "quiz/learner/exam/answer/", true, r -> {
            JsonObject quiz = r.b("exam_result") == null ? null : x.quizzes.get(Integer.parseInt(r.b("exam_result")));
            if (quiz == null) {
                return BackendServer.ok(BackendServer.obj("code", 40610));
            }
            int score = score(quiz.getAsJsonArray("questions"), r.body.getAsJsonArray("answers"));
            x.quizScores.put(r.user.get("account_name").getAsString() + "/" + quiz.get("id").getAsInt(), score);
            return BackendServer.ok(BackendServer.obj("code", 0, "detail", BackendServer.obj("score", String.valueOf(score),
                    "status", 2)));
        });
        s.on("GET", "survey/learner/survey/questions/(\\d+)/", true, r -> {
            JsonObject survey = x.surveys.get(Integer.parseInt(r.match.group(1)));
            if (survey == null) {
                return BackendServer.status(404, "Not found.");
            }
            return BackendServer.ok(BackendServer.obj("name", survey.get("name"), "duration", survey.get("duration"),
                    "questions", survey.get("questions")));
        });
        s.on("POST", "survey/learner/survey/answers/", true, r -> {
            JsonObject res = x.result(r, r.b("survey_result"), 0);
            if (res == null || !res.has("survey")) {
                return BackendServer.ok(BackendServer.obj("detail", "Not found"));
            }
            if (res.has("answers")) {
                return BackendServer.ok(BackendServer.obj("detail", "Already answered"));
            }
            res.add("answers", r.body.getAsJsonArray("answers"));
            return BackendServer.ok(BackendServer.obj("detail", "Success"));
        });
        // the result of the plan item (usertask_id), else the user's last answered one of the exam
        s.on("GET", "quiz/examresult/radar/map/", true, r -> {
            JsonArray radar = new JsonArray();
            for (JsonObject res : x.results.values()) {
                if (res.has("exam") && res.has("answers") && String.valueOf(res.get("exam").getAsInt()).equals(r.q("exam_id"))
                        && res.get("user").getAsString().equals(r.user.get("account_name").getAsString())) {
                    radar = radar(x.exams.get(res.get("exam").getAsInt()).getAsJsonArray("questions"), res.getAsJsonArray("answers"));
                    if (res.has("item") && res.get("item").getAsString().equals(r.q("usertask_id"))) {
                        break;
                    }
                }
            }
            return BackendServer.ok(BackendServer.obj("data", radar));
        });
    }

    /** The user's result record of that id (and exam, when given), or null. */
    JsonObject result(BackendServer.Req r, String id, int examId) {
        JsonObject res = id == null || !id.matches("\\d+") ? null : results.get(Integer.parseInt(id));
        if (res == null || !res.get("user").getAsString().equals(r.user.get("account_name").getAsString())
                || (examId != 0 && (!res.has("exam") || res.get("exam").getAsInt() != examId))) {
            return null;
        }
        return res;
    }

    /** This server's address for the calls of the request, e.g. http://127.0.0.1:8021/api/v1/. */
    static String base(BackendServer.Req r) {
        return "http://" + r.headers.getFirst("Host") + "/api/" + r.api + "/";
    }

    /** A copy of the question whose media paths (served by this server) are full URLs. */
    static JsonObject withMedia(JsonObject question, String base) {
        JsonObject q = question.deepCopy();
        if (q.has("images")) {
            for (JsonElement img : q.getAsJsonArray("images")) {
                img.getAsJsonObject().addProperty("url", base + img.getAsJsonObject().get("url").getAsString());
            }
        }
        return q;
    }

    /** The questions as a learner may see them before answering. */
    static JsonArray hideAnswers(JsonArray questions, String base) {
        JsonArray out = new JsonArray();
        for (JsonElement e : questions) {
            JsonObject q = withMedia(e.getAsJsonObject(), base);
            q.remove("sort_answer");
            for (JsonElement o : q.getAsJsonArray("options")) {
                o.getAsJsonObject().remove("is_correct");
            }
            out.add(q);
        }
        return out;
    }

    /** The questions with right answers and the learner's own answers checked. */
    static JsonArray withAnswers(JsonArray questions, JsonArray answers, String base) {
        JsonArray out = new JsonArray();
        for (JsonElement e : questions) {
            JsonObject q = withMedia(e.getAsJsonObject(), base);
            JsonElement given = answerOf(answers, q.get("id").getAsString());
            List<String> picked = ids(given);
            for (JsonElement o : q.getAsJsonArray("options")) {
                o.getAsJsonObject().addProperty("is_checked", picked.contains(o.getAsJsonObject().get("id").getAsString()));
            }
            if (q.get("type").getAsInt() == 2 && given != null && given.isJsonPrimitive()) {
                q.addProperty("answer", given.getAsString());
            }
            out.add(q);
        }
        return out;
    }

    /** A subjective question is marked by hand, so the result waits for marking. */
    static boolean hasSubjective(JsonArray questions) {
        for (JsonElement e : questions) {
            if (e.getAsJsonObject().get("type").getAsInt() == 2) {
                return true;
            }
        }
        return false;
    }

    static int score(JsonArray questions, JsonArray answers) {
        int score = 0;
        for (JsonElement e : questions) {
            JsonObject q = e.getAsJsonObject();
            if (right(q, answerOf(answers, q.get("id").getAsString()))) {
                score += q.get("score").getAsInt();
            }
        }
        return score;
    }

    /** Per question type, the share of its points the learner got, in percent. */
    static JsonArray radar(JsonArray questions, JsonArray answers) {
        int[] got = new int[TYPE_NAMES.length];
        int[] all = new int[TYPE_NAMES.length];
        for (JsonElement e : questions) {
            JsonObject q = e.getAsJsonObject();
            int type = q.get("type").getAsInt();
            all[type] += q.get("score").getAsInt();
            if (right(q, answerOf(answers, q.get("id").getAsString()))) {
                got[type] += q.get("score").getAsInt();
            }
        }
        JsonArray out = new JsonArray();
        for (int t = 0; t < TYPE_NAMES.length; t++) {
            if (all[t] > 0 && t != 2) {
                out.add(BackendServer.obj("name", TYPE_NAMES[t], "value", got[t] * 100 / all[t]));
            }
        }
        return out;
    }

    /** Whether an objective answer is right: the right options picked, or the right order (sort_answer letters). */
    static boolean right(JsonObject q, JsonElement given) {
        int type = q.get("type").getAsInt();
        if (type == 2 || given == null) {
            return false;
        }
        List<String> picked = ids(given);
        JsonArray options = q.getAsJsonArray("options");
        if (type == 5) {
            StringBuilder order = new StringBuilder();
            for (String id : picked) {
                for (JsonElement o : options) {
                    if (o.getAsJsonObject().get("id").getAsString().equals(id)) {
                        order.append((char) ('A' + o.getAsJsonObject().get("order").getAsInt()));
                    }
                }
            }
            return order.toString().equals(q.get("sort_answer").getAsString());
        }
        Set<String> correct = new HashSet<>();
        for (JsonElement o : options) {
            if (o.getAsJsonObject().get("is_correct").getAsBoolean()) {
                correct.add(o.getAsJsonObject().get("id").getAsString());
            }
        }
        return correct.equals(new HashSet<>(picked));
    }

    static JsonElement answerOf(JsonArray answers, String questionId) {
        for (JsonElement e : answers == null ? new JsonArray() : answers) {
            if (e.getAsJsonObject().get("question").getAsString().equals(questionId)) {
                return e.getAsJsonObject().get("answer");
            }
        }
        return null;
    }

    static List<String> ids(JsonElement given) {
        List<String> ids = new ArrayList<>();
        if (given != null && given.isJsonArray()) {
            for (JsonElement id : given.getAsJsonArray()) {
                ids.add(id.getAsString());
            }
        }
        return ids;
    }
}
