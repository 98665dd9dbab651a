package stubs.cloud;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Part of the stand-in for the cloud services (see CloudStandIn): the workspace's asynchronous
 * jobs (export, import, lock, EAS app info). A job runs on its own thread; the answer to the request
 * that started it carries _links.poll.href, which reports "inprogress", "completed" or "failed", and
 * _links.result.href, which answers the job's result (a file or JSON) or, for a failed job, its error.
 */
final class AsyncTasks {

	private static final class Task {
		volatile String status = "inprogress";
		volatile Router.Reply result;
	}

	private final Map<String, Task> tasks = new ConcurrentHashMap<>();
	private final ExecutorService executor = Executors.newCachedThreadPool(job -> {
		Thread thread = new Thread(job, "cloud-standin-task");
		thread.setDaemon(true);
		return thread;
	});
	private final String root;

	/** root: the workspace API path the poll and result links sit below. */
	AsyncTasks(String root) {
		this.root = root;
	}

	void register(Router router) {
		router.secured("GET", root + "/tasks/{id}", call -> {
			Task task = tasks.get(call.param("id"));
			return task == null ? Router.Reply.error(404, "No task " + call.param("id"))
					: Router.Reply.ok(new JSONObject().put("id", call.param("id")).put("status", task.status));
		});
		router.secured("GET", root + "/tasks/{id}/result", call -> {
			Task task = tasks.get(call.param("id"));
			if (task == null || task.result == null) {
				return Router.Reply.error(404, "No result of task " + call.param("id") + " yet");
			}
			return task.result;
		});
	}

	/** Starts the job and answers with the links to poll it and fetch its result. */
	Router.Reply start(Router.Call call, Callable<Router.Reply> job) {
		String id = Workspace.newId();
		Task task = new Task();
		tasks.put(id, task);
		executor.execute(() -> {
			try {
				task.result = job.call();
				task.status = "completed";
			} catch (Exception e) {
				task.result = Router.Reply.ok(new JSONObject().put("message", String.valueOf(e.getMessage())));
				task.status = "failed";
			}
		});
		String href = call.base() + root + "/tasks/" + id;
		return Router.Reply.ok(new JSONObject()
				.put("id", id)
				.put("status", task.status)
				.put("_links", new JSONObject()
						.put("poll", new JSONObject().put("href", href))
						.put("result", new JSONObject().put("href", href + "/result"))));
	}
}
