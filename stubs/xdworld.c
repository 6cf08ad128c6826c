/*
 * Stand-in for the native map engine libXDWorld, a renderer that is not rebuilt here.
 *
 * It implements only the natives that the project's Java code calls (XDWORLDAPI), with plain state
 * and arithmetic and no drawing: a north-up camera whose look-at sits at the centre of the screen,
 * distance / screen height metres per pixel; a registry of layers and of the objects in them;
 * picking, line lengths, polygon areas and tile blocks computed from what it was told. It carries no
 * terrain, so every height is 0. When the environment variable XDWORLD_TRACE names a file, each call
 * that changes the engine's state is appended there as one line, so that a run can read what the
 * map was told.
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "com_evrevik_libvworld_XDWORLDAPI.h"

#define FN(name) Java_com_evrevik_libvworld_XDWORLDAPI_##name
#define M_PER_DEG 111320.0
#define RAD(deg) ((deg) * M_PI / 180.0)
#define PICK_PX 8.0
#define MIN_DISTANCE 30.0
#define MAX_TILT 89.0

enum { POINT, LINE, POLYGON };

typedef struct {
	char *name;
	int visible;
} Layer;

typedef struct {
	char *layer;
	char *name;
	int kind;
	int visible;
	int count;      /* vertices */
	double *lonlat; /* lon, lat pairs */
} Object;

static double look_lon = 127, look_lat = 37, distance = 20000000, tilt = 89, direction, bank;
static double min_tilt, start_x, start_y;
static int view_mode, width = 800, height = 480, dpi = 160, font_ratio, terrain_texture;
static float building_texture;
static int plane_mode, image_mode, simple_mode, tile_image, data_api, paused;
static long frames;
static char data_path[1024], data_key[256], font[256], data_parameter[2048], data_domain[256];

static Layer *layers;
static int layer_count;
static Object *objects;
static int object_count;

/* ---------- helpers ---------- */

static void trace(const char *fmt, ...)
{
	const char *path = getenv("XDWORLD_TRACE");
	FILE *f;
	va_list ap;

	if (path == NULL || (f = fopen(path, "a")) == NULL)
		return;
	va_start(ap, fmt);
	vfprintf(f, fmt, ap);
	va_end(ap);
	fputc('\n', f);
	fclose(f);
}

/* A copy of a Java string; null counts as empty. */
static char *text(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;

	if (s == NULL)
		return strdup("");
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

static void copy_text(JNIEnv *env, jstring s, char *dest, size_t size)
{
	char *value = text(env, s);

	snprintf(dest, size, "%s", value);
	free(value);
}

static jstring answer(JNIEnv *env, const char *fmt, ...)
{
	char buf[8192];
	va_list ap;

	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	return (*env)->NewStringUTF(env, buf);
}

static double deg_per_px_lat(void) { return distance / height / M_PER_DEG; }
static double deg_per_px_lon(void) { return deg_per_px_lat() / cos(RAD(look_lat)); }

static void to_screen(double lon, double lat, double *x, double *y)
{
	*x = width / 2.0 + (lon - look_lon) / deg_per_px_lon();
	*y = height / 2.0 - (lat - look_lat) / deg_per_px_lat();
}

static void to_map(double x, double y, double *lon, double *lat)
{
	*lon = look_lon + (x - width / 2.0) * deg_per_px_lon();
	*lat = look_lat - (y - height / 2.0) * deg_per_px_lat();
}

/* Metres east and north of (lon0, lat0). */
static void to_metres(double lon0, double lat0, double lon, double lat, double *x, double *y)
{
	*x = (lon - lon0) * M_PER_DEG * cos(RAD(lat0));
	*y = (lat - lat0) * M_PER_DEG;
}

static Layer *find_layer(const char *name)
{
	for (int i = 0; i < layer_count; i++)
		if (strcmp(layers[i].name, name) == 0)
			return &layers[i];
	return NULL;
}

static int find_object(const char *layer, const char *name)
{
	for (int i = 0; i < object_count; i++)
		if (strcmp(objects[i].layer, layer) == 0 && strcmp(objects[i].name, name) == 0)
			return i;
	return -1;
}

static void remove_object(int index)
{
	free(objects[index].layer);
	free(objects[index].name);
	free(objects[index].lonlat);
	objects[index] = objects[--object_count];
}

static jboolean add_layer(const char *name, int visible)
{
	Layer *layer;

	if (name[0] == '\0')
		return JNI_FALSE;
	layer = find_layer(name);
	if (layer == NULL) {
		layers = realloc(layers, sizeof(Layer) * (layer_count + 1));
		layer = &layers[layer_count++];
		layer->name = strdup(name);
	}
	layer->visible = visible;
	return JNI_TRUE;
}

/* Registers an object (replacing one of the same name in the layer); takes the coordinates. */
static jboolean add_object(const char *layer, const char *name, int kind, int count, double *lonlat)
{
	int index;

	if (name[0] == '\0' || find_layer(layer) == NULL) {
		free(lonlat);
		return JNI_FALSE;
	}
	if ((index = find_object(layer, name)) >= 0)
		remove_object(index);
	objects = realloc(objects, sizeof(Object) * (object_count + 1));
	objects[object_count] = (Object){strdup(layer), strdup(name), kind, 1, count, lonlat};
	object_count++;
	return JNI_TRUE;
}

/* lon, lat, alt triples from Java as lon, lat pairs. */
static double *pairs(JNIEnv *env, jdoubleArray array, int *count)
{
	jsize length = array == NULL ? 0 : (*env)->GetArrayLength(env, array);
	jdouble *values;
	double *lonlat;

	*count = length / 3;
	lonlat = malloc(sizeof(double) * 2 * (*count + 1));
	if (*count == 0)
		return lonlat;
	values = (*env)->GetDoubleArrayElements(env, array, NULL);
	for (int i = 0; i < *count; i++) {
		lonlat[2 * i] = values[3 * i];
		lonlat[2 * i + 1] = values[3 * i + 1];
	}
	(*env)->ReleaseDoubleArrayElements(env, array, values, JNI_ABORT);
	return lonlat;
}

static double segment_distance(double px, double py, double ax, double ay, double bx, double by)
{
	double dx = bx - ax, dy = by - ay, len2 = dx * dx + dy * dy;
	double t = len2 == 0 ? 0 : ((px - ax) * dx + (py - ay) * dy) / len2;

	t = t < 0 ? 0 : t > 1 ? 1 : t;
	return hypot(px - (ax + t * dx), py - (ay + t * dy));
}

static int under(const Object *o, double x, double y)
{
	double ax, ay, bx, by;
	int inside = 0;

	if (o->kind == POINT) {
		to_screen(o->lonlat[0], o->lonlat[1], &ax, &ay);
		return hypot(x - ax, y - ay) <= PICK_PX;
	}
	for (int i = 0; i < o->count; i++) {
		int j = (i + 1) % o->count;

		to_screen(o->lonlat[2 * i], o->lonlat[2 * i + 1], &ax, &ay);
		to_screen(o->lonlat[2 * j], o->lonlat[2 * j + 1], &bx, &by);
		if (o->kind == LINE) {
			if (j > 0 && segment_distance(x, y, ax, ay, bx, by) <= PICK_PX)
				return 1;
		} else if ((ay > y) != (by > y) && x < ax + (y - ay) * (bx - ax) / (by - ay)) {
			inside = !inside;
		}
	}
	return inside;
}

/* ---------- map ---------- */

JNIEXPORT void JNICALL FN(XDEMapInitialize)(JNIEnv *env, jclass cls, jdouble lon, jdouble lat,
		jdouble dist, jdouble angle, jint w, jint h, jint render)
{
	look_lon = lon;
	look_lat = lat;
	distance = dist;
	tilt = angle;
	width = w;
	height = h;
	trace("XDEMapInitialize %g,%g,%g,%g %dx%d", lon, lat, dist, angle, w, h);
}

JNIEXPORT void JNICALL FN(XDEResize)(JNIEnv *env, jclass cls, jint w, jint h)
{
	width = w;
	height = h;
	trace("XDEResize %dx%d", w, h);
}

JNIEXPORT void JNICALL FN(XDEMapRender)(JNIEnv *env, jclass cls) { frames++; }

JNIEXPORT void JNICALL FN(Pause)(JNIEnv *env, jclass cls)
{
	paused = 1;
	trace("Pause after %ld frames", frames);
}

JNIEXPORT void JNICALL FN(Resume)(JNIEnv *env, jclass cls)
{
	paused = 0;
	trace("Resume after %ld frames", frames);
}

JNIEXPORT void JNICALL FN(XDEMapStartPoint)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
	start_x = x;
	start_y = y;
}

JNIEXPORT jfloat JNICALL FN(XDEMapGetHeightMem)(JNIEnv *env, jclass cls, jdouble lon, jdouble lat) { return 0; }

JNIEXPORT jstring JNICALL FN(XDEScreenToLongLat)(JNIEnv *env, jclass cls, jint x, jint y)
{
	double lon, lat;

	to_map(x, y, &lon, &lat);
	return answer(env, "%.8f,%.8f,0", lon, lat);
}

JNIEXPORT jstring JNICALL FN(XDELongLatToScreen)(JNIEnv *env, jclass cls, jdouble lon, jdouble lat, jdouble alt)
{
	double x, y;

	to_screen(lon, lat, &x, &y);
	return answer(env, "%.3f,%.3f", x, y);
}

/* ---------- modes and settings ---------- */

JNIEXPORT void JNICALL FN(XDEMapPlaneModeToggle)(JNIEnv *env, jclass cls) { plane_mode = !plane_mode; }
JNIEXPORT jboolean JNICALL FN(XDEGetPlaneMode)(JNIEnv *env, jclass cls) { return plane_mode; }
JNIEXPORT void JNICALL FN(XDESetImageMode)(JNIEnv *env, jclass cls, jboolean flag) { image_mode = flag; }
JNIEXPORT jboolean JNICALL FN(XDEGetImageMode)(JNIEnv *env, jclass cls) { return image_mode; }
JNIEXPORT void JNICALL FN(XDEMapSimpleModeToggle)(JNIEnv *env, jclass cls) { simple_mode = !simple_mode; }
JNIEXPORT jboolean JNICALL FN(XDEGetSimpleMode)(JNIEnv *env, jclass cls) { return simple_mode; }

JNIEXPORT void JNICALL FN(XDEMapSetTileImage)(JNIEnv *env, jclass cls, jboolean flag)
{
	tile_image = flag;
	trace("XDEMapSetTileImage %d", flag);
}

JNIEXPORT void JNICALL FN(XDESetDataAPI)(JNIEnv *env, jclass cls, jboolean flag)
{
	data_api = flag;
	trace("XDESetDataAPI %d", flag);
}

JNIEXPORT jboolean JNICALL FN(XDESetScreenDPI)(JNIEnv *env, jclass cls, jint value)
{
	dpi = value;
	trace("XDESetScreenDPI %d", value);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(XDESetFont)(JNIEnv *env, jclass cls, jstring name)
{
	copy_text(env, name, font, sizeof font);
	trace("XDESetFont %s", font);
}

JNIEXPORT void JNICALL FN(XDESetFontRatio)(JNIEnv *env, jclass cls, jint ratio)
{
	font_ratio = ratio;
	trace("XDESetFontRatio %d", ratio);
}

JNIEXPORT void JNICALL FN(XDESetTerrainTextureLevel)(JNIEnv *env, jclass cls, jint level)
{
	terrain_texture = level;
	trace("XDESetTerrainTextureLevel %d", level);
}

JNIEXPORT void JNICALL FN(XDESetBuildingTextureLevel)(JNIEnv *env, jclass cls, jfloat level)
{
	building_texture = level;
	trace("XDESetBuildingTextureLevel %g", level);
}

JNIEXPORT void JNICALL FN(XDESetDataPath)(JNIEnv *env, jclass cls, jstring path)
{
	copy_text(env, path, data_path, sizeof data_path);
	trace("XDESetDataPath %s", data_path);
}

JNIEXPORT jstring JNICALL FN(XDEGetDataPath)(JNIEnv *env, jclass cls) { return answer(env, "%s", data_path); }

JNIEXPORT void JNICALL FN(XDESetDataKey)(JNIEnv *env, jclass cls, jstring key)
{
	copy_text(env, key, data_key, sizeof data_key);
	trace("XDESetDataKey %s", data_key);
}

JNIEXPORT void JNICALL FN(XDESetDataParameterAPI__Ljava_lang_String_2Ljava_lang_String_2Z)(JNIEnv *env,
		jclass cls, jstring url, jstring domain, jboolean safe)
{
	copy_text(env, url, data_parameter, sizeof data_parameter);
	copy_text(env, domain, data_domain, sizeof data_domain);
	trace("XDESetDataParameterAPI %s %s %d", data_parameter, data_domain, safe);
}

/* ---------- camera ---------- */

JNIEXPORT void JNICALL FN(XDECamMove)(JNIEnv *env, jclass cls, jdouble lon, jdouble lat, jdouble dist, jdouble angle)
{
	look_lon = lon;
	look_lat = lat;
	distance = dist;
	tilt = angle;
}

JNIEXPORT void JNICALL FN(XDECamMouseMoveScene)(JNIEnv *env, jclass cls, jdouble x0, jdouble y0, jdouble x1, jdouble y1)
{
	look_lon -= (x1 - x0) * deg_per_px_lon();
	look_lat += (y1 - y0) * deg_per_px_lat();
}

JNIEXPORT jfloat JNICALL FN(XDECamGetRotateDelta)(JNIEnv *env, jclass cls) { return 1.0f; }

JNIEXPORT void JNICALL FN(XDECamRotateXAxis)(JNIEnv *env, jclass cls, jdouble delta)
{
	tilt += delta;
	tilt = tilt < min_tilt ? min_tilt : tilt > MAX_TILT ? MAX_TILT : tilt;
}

JNIEXPORT void JNICALL FN(XDECamRotateYAxis)(JNIEnv *env, jclass cls, jdouble angle)
{
	direction = fmod(direction + angle, 360.0);
	if (direction < 0)
		direction += 360.0;
}

JNIEXPORT void JNICALL FN(XDECamMoveHigh)(JNIEnv *env, jclass cls, jdouble delta)
{
	distance -= delta;
	if (distance < MIN_DISTANCE)
		distance = MIN_DISTANCE;
}

JNIEXPORT void JNICALL FN(XDECamSetMinTlitAngle)(JNIEnv *env, jclass cls, jint angle) { min_tilt = angle; }
JNIEXPORT jfloat JNICALL FN(XDECamGetDistance)(JNIEnv *env, jclass cls) { return distance; }
JNIEXPORT void JNICALL FN(XDECamSetDistance)(JNIEnv *env, jclass cls, jfloat value) { distance = value; }
JNIEXPORT jfloat JNICALL FN(XDECamGetDirection)(JNIEnv *env, jclass cls) { return direction; }
JNIEXPORT void JNICALL FN(XDECamSetDirection)(JNIEnv *env, jclass cls, jfloat value) { direction = value; }
JNIEXPORT jfloat JNICALL FN(XDECamGetTilt)(JNIEnv *env, jclass cls) { return tilt; }
JNIEXPORT void JNICALL FN(XDECamSetTilt)(JNIEnv *env, jclass cls, jfloat value) { tilt = value; }
JNIEXPORT jdouble JNICALL FN(XDECamGetBank)(JNIEnv *env, jclass cls) { return bank; }
JNIEXPORT void JNICALL FN(XDECamSetBank)(JNIEnv *env, jclass cls, jdouble value) { bank = value; }
JNIEXPORT jint JNICALL FN(XDECamGetViewMode)(JNIEnv *env, jclass cls) { return view_mode; }
JNIEXPORT void JNICALL FN(XDECamSetViewMode)(JNIEnv *env, jclass cls, jint mode) { view_mode = mode; }

JNIEXPORT jstring JNICALL FN(XDECamGetLookatPos)(JNIEnv *env, jclass cls)
{
	return answer(env, "%.8f,%.8f,0", look_lon, look_lat);
}

/* The eye stands back from the look-at against the direction, distance * cos(tilt) away. */
JNIEXPORT jstring JNICALL FN(XDECamGetEyePos)(JNIEnv *env, jclass cls)
{
	double back = distance * cos(RAD(tilt));
	double lat = look_lat - back * cos(RAD(direction)) / M_PER_DEG;
	double lon = look_lon - back * sin(RAD(direction)) / (M_PER_DEG * cos(RAD(look_lat)));

	return answer(env, "%.8f,%.8f,%.3f", lon, lat, distance * sin(RAD(tilt)));
}

JNIEXPORT jstring JNICALL FN(XDECamGetBoundary)(JNIEnv *env, jclass cls)
{
	double minlon, minlat, maxlon, maxlat;

	to_map(0, height, &minlon, &minlat);
	to_map(width, 0, &maxlon, &maxlat);
	return answer(env, "%.8f,%.8f,%.8f,%.8f", minlon, minlat, maxlon, maxlat);
}

/* ---------- layers ---------- */

JNIEXPORT jboolean JNICALL FN(XDECreateLayer)(JNIEnv *env, jclass cls, jstring name, jint type, jstring path,
		jstring file, jint priority, jint maxLvl, jint minLvl, jint duration, jboolean flag, jboolean visible,
		jboolean listable)
{
	char *n = text(env, name);
	jboolean ok = add_layer(n, visible);

	trace("XDECreateLayer %s %d %d", n, type, ok);
	free(n);
	return ok;
}

/* Called as (url, home folder, port, name, style, min level, max level). */
JNIEXPORT jboolean JNICALL FN(XDECreateWMSLayer)(JNIEnv *env, jclass cls, jstring url, jstring home, jint port,
		jstring name, jstring style, jint minLv, jint maxLv)
{
	char *u = text(env, url), *h = text(env, home), *n = text(env, name);
	jboolean ok = add_layer(n, 1);

	trace("XDECreateWMSLayer %s %s %d %s %d", u, h, port, n, ok);
	free(u);
	free(h);
	free(n);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(XDEDeleteLayer)(JNIEnv *env, jclass cls, jstring name)
{
	char *n = text(env, name);
	Layer *layer = find_layer(n);

	trace("XDEDeleteLayer %s %d", n, layer != NULL);
	if (layer != NULL) {
		for (int i = object_count - 1; i >= 0; i--)
			if (strcmp(objects[i].layer, n) == 0)
				remove_object(i);
		free(layer->name);
		*layer = layers[--layer_count];
	}
	free(n);
	return layer != NULL;
}

JNIEXPORT jboolean JNICALL FN(XDESetLayerVisible__Ljava_lang_String_2Z)(JNIEnv *env, jclass cls, jstring name,
		jboolean visible)
{
	char *n = text(env, name);
	Layer *layer = find_layer(n);

	if (layer != NULL)
		layer->visible = visible;
	trace("XDESetLayerVisible %s %d %d", n, visible, layer != NULL);
	free(n);
	return layer != NULL;
}

/* ---------- objects ---------- */

/*
 * Called as (layer, name, lon, lat, altitude, shown name, icon folder, icon file, 255, 255, 255, text
 * colour r, g, b, icon width, icon height, offset).
 */
JNIEXPORT jboolean JNICALL FN(XDECreatePOI)(JNIEnv *env, jclass cls, jstring layer, jstring name, jdouble lon,
		jdouble lat, jdouble alt, jstring message, jstring folder, jstring file, jint c1, jint c2, jint c3,
		jint r, jint g, jint b, jint iconWidth, jint iconHeight, jint offset)
{
	char *l = text(env, layer), *n = text(env, name), *m = text(env, message);
	char *f = text(env, folder), *i = text(env, file);
	double *lonlat = malloc(2 * sizeof(double));
	jboolean ok;

	lonlat[0] = lon;
	lonlat[1] = lat;
	ok = add_object(l, n, POINT, 1, lonlat);
	trace("XDECreatePOI %s %s %.6f,%.6f,%.3f [%s] [%s] [%s] %d,%d,%d %dx%d %d", l, n, lon, lat, alt, m, f, i,
			r, g, b, iconWidth, iconHeight, ok);
	free(l);
	free(n);
	free(m);
	free(f);
	free(i);
	return ok;
}

/* Length in metres along the ground; 0 under two points. */
JNIEXPORT jfloat JNICALL FN(XDECreatePolyline)(JNIEnv *env, jclass cls, jstring layer, jstring name,
		jdoubleArray lonlatalt, jfloat lineWidth, jint r, jint g, jint b, jint a, jint draw, jboolean flag)
{
	char *l = text(env, layer), *n = text(env, name);
	int count;
	double *lonlat = pairs(env, lonlatalt, &count);
	double length = 0, x, y;

	for (int i = 1; i < count; i++) {
		to_metres(lonlat[2 * i - 2], lonlat[2 * i - 1], lonlat[2 * i], lonlat[2 * i + 1], &x, &y);
		length += hypot(x, y);
	}
	if (length <= 0 || !add_object(l, n, LINE, count, lonlat))
		length = 0;
	if (length <= 0)
		free(lonlat);
	trace("XDECreatePolyline %s %s %d %.3f", l, n, count, length);
	free(l);
	free(n);
	return length;
}

/* Called with the fill's and the outline's r, g, b, a. Area in square metres; 0 under three vertices. */
JNIEXPORT jfloat JNICALL FN(XDECreatePolygon)(JNIEnv *env, jclass cls, jstring layer, jstring name,
		jdoubleArray lonlatalt, jfloat lineWidth, jint fillR, jint fillG, jint fillB, jint fillA, jint lineR,
		jint lineG, jint lineB, jint lineA, jboolean flip, jboolean outline)
{
	char *l = text(env, layer), *n = text(env, name);
	int count;
	double *lonlat = pairs(env, lonlatalt, &count);
	double area = 0, x0, y0, x1, y1;

	for (int i = 0; count >= 3 && i < count; i++) {
		int j = (i + 1) % count;

		to_metres(lonlat[0], lonlat[1], lonlat[2 * i], lonlat[2 * i + 1], &x0, &y0);
		to_metres(lonlat[0], lonlat[1], lonlat[2 * j], lonlat[2 * j + 1], &x1, &y1);
		area += x0 * y1 - x1 * y0;
	}
	area = fabs(area) / 2;
	if (area <= 0 || !add_object(l, n, POLYGON, count, lonlat))
		area = 0;
	if (area <= 0)
		free(lonlat);
	trace("XDECreatePolygon %s %s %d %.3f fill %d,%d,%d,%d line %d,%d,%d,%d", l, n, count, area,
			fillR, fillG, fillB, fillA, lineR, lineG, lineB, lineA);
	free(l);
	free(n);
	return area;
}

JNIEXPORT jboolean JNICALL FN(XDEDeleteObject)(JNIEnv *env, jclass cls, jstring layer, jstring name)
{
	char *l = text(env, layer), *n = text(env, name);
	int index = find_object(l, n);

	if (index >= 0)
		remove_object(index);
	trace("XDEDeleteObject %s %s %d", l, n, index >= 0);
	free(l);
	free(n);
	return index >= 0;
}

JNIEXPORT jboolean JNICALL FN(XDESetObjectVisible)(JNIEnv *env, jclass cls, jstring layer, jstring name,
		jboolean visible)
{
	char *l = text(env, layer), *n = text(env, name);
	int index = find_object(l, n);

	if (index >= 0)
		objects[index].visible = visible;
	trace("XDESetObjectVisible %s %s %d %d", l, n, visible, index >= 0);
	free(l);
	free(n);
	return index >= 0;
}

/* An empty name clears the selection. */
JNIEXPORT jboolean JNICALL FN(XDESetSelectedObjectColor)(JNIEnv *env, jclass cls, jstring layer, jstring name,
		jint r, jint g, jint b, jboolean flag)
{
	char *l = text(env, layer), *n = text(env, name);
	int index = n[0] == '\0' ? -1 : find_object(l, n);
	jboolean ok = n[0] == '\0' || index >= 0;

	trace("XDESetSelectedObjectColor %s %s %d,%d,%d %d", l, n, r, g, b, ok);
	free(l);
	free(n);
	return ok;
}

/* "N,layer#name,layer#name..." for the visible objects under the screen point, or "". */
JNIEXPORT jstring JNICALL FN(XDEGetSelectedObject)(JNIEnv *env, jclass cls, jint x, jint y)
{
	char buf[8192] = "";
	int hits = 0;
	size_t used = 0;

	for (int i = 0; i < object_count; i++) {
		const Layer *layer = find_layer(objects[i].layer);

		if (objects[i].visible && layer != NULL && layer->visible && under(&objects[i], x, y)) {
			used += snprintf(buf + used, sizeof buf - used, ",%s#%s", objects[i].layer, objects[i].name);
			hits++;
			if (used >= sizeof buf)
				break;
		}
	}
	return hits == 0 ? answer(env, "") : answer(env, "%d%s", hits, buf);
}

/* ---------- tiles ---------- */

/* "countLon,countLat|startLon,startLat|lon,lat,lon,lat" for tiles of 36/2^level degrees from -180, -90. */
JNIEXPORT jstring JNICALL FN(XDEGetTileBoundary)(JNIEnv *env, jclass cls, jdoubleArray lonlat, jint level)
{
	jsize length = lonlat == NULL ? 0 : (*env)->GetArrayLength(env, lonlat);
	double size = 36.0 / pow(2, level);
	double minlon = 180, minlat = 90, maxlon = -180, maxlat = -90;
	jdouble *values;
	int sx, sy, ex, ey;

	if (length < 2)
		return answer(env, "");
	values = (*env)->GetDoubleArrayElements(env, lonlat, NULL);
	for (int i = 0; i + 1 < length; i += 2) {
		minlon = fmin(minlon, values[i]);
		maxlon = fmax(maxlon, values[i]);
		minlat = fmin(minlat, values[i + 1]);
		maxlat = fmax(maxlat, values[i + 1]);
	}
	(*env)->ReleaseDoubleArrayElements(env, lonlat, values, JNI_ABORT);
	sx = (int) floor((minlon + 180) / size);
	sy = (int) floor((minlat + 90) / size);
	ex = (int) floor((maxlon + 180) / size);
	ey = (int) floor((maxlat + 90) / size);
	return answer(env, "%d,%d|%d,%d|%.10f,%.10f,%.10f,%.10f", ex - sx + 1, ey - sy + 1, sx, sy,
			sx * size - 180, sy * size - 90, (ex + 1) * size - 180, (ey + 1) * size - 90);
}

JNIEXPORT jstring JNICALL FN(XDEGetStringInteger)(JNIEnv *env, jclass cls, jint value)
{
	return answer(env, "%d", value);
}
