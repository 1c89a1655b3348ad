/*
 * Stand-in for libNDasFrame, the app's native vehicle diagnosis engine, which is not available
 * here. It is not the real engine: it plays the plain-text session file of the vehicle being
 * diagnosed through the Java callbacks of com.TD.Model.Diagnose, and reads the plain-text
 * Config.bin and LogConfig.xml of the stand-in's packages. It talks to no vehicle interface.
 * The file formats are described in stubs/engine/README.md.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_DEPTH 64

/* One line of a session file. */
typedef struct {
    char *label;
    char *json;
    char *rules;
    int function;
} Step;

/* Set by ExitDiagnose: RunDiagnose ends before its next step. */
static volatile int exitRequested = 0;

/* Reads a whole file as a NUL-terminated string; NULL when it cannot be read. */
static char *readFile(const char *path) {
    FILE *file = fopen(path, "rb");
    if (file == NULL) {
        return NULL;
    }
    fseek(file, 0, SEEK_END);
    long size = ftell(file);
    fseek(file, 0, SEEK_SET);
    char *text = malloc(size + 1);
    size_t read = fread(text, 1, size, file);
    fclose(file);
    text[read] = '\0';
    return text;
}

/* A Java byte[] as a NUL-terminated string (free it). */
static char *fromBytes(JNIEnv *env, jbyteArray bytes) {
    if (bytes == NULL) {
        return NULL;
    }
    jsize length = (*env)->GetArrayLength(env, bytes);
    char *text = malloc(length + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *) text);
    text[length] = '\0';
    return text;
}

static jbyteArray toBytes(JNIEnv *env, const char *text) {
    jsize length = (jsize) strlen(text);
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) text);
    return bytes;
}

/* True (and the exception printed and cleared) when the last Java call threw. */
static int failed(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

/* Calls a static byte[] name() callback and returns its text (free it), NULL on failure. */
static char *callPath(JNIEnv *env, jclass cls, const char *name) {
    jmethodID method = (*env)->GetStaticMethodID(env, cls, name, "()[B");
    if (method == NULL || failed(env)) {
        return NULL;
    }
    jbyteArray bytes = (*env)->CallStaticObjectMethod(env, cls, method);
    if (failed(env)) {
        return NULL;
    }
    char *text = fromBytes(env, bytes);
    (*env)->DeleteLocalRef(env, bytes);
    return text;
}

/* The end of the JSON object that starts at text ('{'), or NULL when it is not closed. */
static char *jsonEnd(char *text) {
    int depth = 0;
    int inString = 0;
    for (char *p = text; *p; p++) {
        if (inString) {
            if (*p == '\\' && p[1]) {
                p++;
            } else if (*p == '"') {
                inString = 0;
            }
        } else if (*p == '"') {
            inString = 1;
        } else if (*p == '{') {
            depth++;
        } else if (*p == '}' && --depth == 0) {
            return p;
        }
    }
    return NULL;
}

/* Key_function of a message, -1 when it has none. */
static int functionOf(const char *json) {
    const char *key = strstr(json, "\"Key_function\"");
    if (key == NULL) {
        return -1;
    }
    key = strchr(key + 14, ':');
    return key == NULL ? -1 : atoi(key + 1);
}

/*
 * Splits a session text into steps (the text is cut in place). Returns the number of steps, or
 * -1 for a line that is not "LABEL {json} rules".
 */
static int parseSession(char *text, Step **out) {
    int capacity = 16;
    int count = 0;
    Step *steps = malloc(capacity * sizeof(Step));
    char *line = text;
    while (line != NULL && *line) {
        char *next = strchr(line, '\n');
        if (next != NULL) {
            *next++ = '\0';
        }
        line += strspn(line, " \t\r");
        if (*line && *line != '#') {
            char *label = line;
            char *json = label + strcspn(label, " \t\r");
            if (*json) {
                *json++ = '\0';
            }
            json += strspn(json, " \t");
            char *end = *json == '{' ? jsonEnd(json) : NULL;
            if (end == NULL) {
                fprintf(stderr, "NDasFrame stand-in: bad session line at %s\n", label);
                free(steps);
                return -1;
            }
            char *rules = end + 1;
            if (*rules) {
                *rules++ = '\0';
            }
            if (count == capacity) {
                capacity *= 2;
                steps = realloc(steps, capacity * sizeof(Step));
            }
            steps[count].label = label;
            steps[count].json = json;
            steps[count].rules = rules;
            steps[count].function = functionOf(json);
            count++;
        }
        line = next;
    }
    *out = steps;
    return count;
}

/* Copy of json with every $INPUT replaced by the last answer text, JSON-escaped (free it). */
static char *substitute(const char *json, const char *input) {
    size_t inputLength = strlen(input);
    char *escaped = malloc(inputLength * 2 + 1);
    char *e = escaped;
    for (const char *p = input; *p; p++) {
        if (*p == '"' || *p == '\\') {
            *e++ = '\\';
        }
        *e++ = (*p == '\n' || *p == '\r') ? ' ' : *p;
    }
    *e = '\0';
    size_t count = 0;
    for (const char *p = strstr(json, "$INPUT"); p != NULL; p = strstr(p + 6, "$INPUT")) {
        count++;
    }
    char *result = malloc(strlen(json) + count * strlen(escaped) + 1);
    char *r = result;
    const char *p = json;
    const char *found;
    while ((found = strstr(p, "$INPUT")) != NULL) {
        memcpy(r, p, found - p);
        r += found - p;
        strcpy(r, escaped);
        r += strlen(escaped);
        p = found + 6;
    }
    strcpy(r, p);
    free(escaped);
    return result;
}

static void sleepMillis(long millis) {
    struct timespec time = {millis / 1000, (millis % 1000) * 1000000L};
    nanosleep(&time, NULL);
}

/*
 * Reads a reply [length high, length low, function, status, data...]: whether it is the screen's
 * back (or cancel) and the answer value the rules match (see README.md).
 */
static void readAnswer(int function, const unsigned char *reply, int length, int *isBack, long *value) {
    int d0 = length > 4 ? reply[4] : -1;
    *isBack = 0;
    *value = d0;
    switch (function) {
        case 111:
            *value = length > 5 ? (reply[4] << 8) | reply[5] : -1;
            *isBack = *value == 0xFFFF;
            break;
        case 40:
            *isBack = d0 == 0x0B;
            *value = -1;
            for (int i = 5; !*isBack && i < length && *value < 0; i++) {
                for (int bit = 0; bit < 8; bit++) {
                    if (reply[i] & (0x80 >> bit)) {
                        *value = (i - 5) * 8 + bit;
                        break;
                    }
                }
            }
            break;
        case 10:
        case 20:
        case 50:
            *isBack = d0 == 0x0B;
            break;
        case 70:
        case 80:
        case 100:
        case 200:
            *isBack = d0 == 2;
            break;
        case 140:
            *isBack = d0 == 255;
            break;
        default:
            break;
    }
}

/* The target of the first rule that matches the answer (a new string), NULL when none does. */
static char *matchRule(const char *rules, int isBack, long value) {
    char *copy = strdup(rules);
    char *save = NULL;
    char *target = NULL;
    for (char *token = strtok_r(copy, " \t\r", &save); token != NULL; token = strtok_r(NULL, " \t\r", &save)) {
        char *arrow = strchr(token, '>');
        if (arrow == NULL) {
            continue;
        }
        *arrow = '\0';
        int matches;
        if (strcmp(token, "*") == 0) {
            matches = 1;
        } else if (strcmp(token, "back") == 0) {
            matches = isBack;
        } else {
            char *end;
            long key = strtol(token, &end, 10);
            matches = *end == '\0' && key == value;
        }
        if (matches) {
            target = strdup(arrow + 1);
            break;
        }
    }
    free(copy);
    return target;
}

/* Whether the rules hold the word (e.g. "now"). */
static int hasWord(const char *rules, const char *word) {
    size_t length = strlen(word);
    for (const char *p = strstr(rules, word); p != NULL; p = strstr(p + 1, word)) {
        int startOk = p == rules || p[-1] == ' ' || p[-1] == '\t';
        int endOk = p[length] == '\0' || p[length] == ' ' || p[length] == '\t' || p[length] == '\r';
        if (startOk && endOk) {
            return 1;
        }
    }
    return 0;
}

static long sleepOf(const char *rules) {
    const char *p = strstr(rules, "sleep=");
    return p == NULL ? 0 : atol(p + 6);
}

/* Plays the steps from the first one; the result RunDiagnose returns. */
static int play(JNIEnv *env, jclass cls, Step *steps, int count) {
    jmethodID wait = (*env)->GetStaticMethodID(env, cls, "guiCallbackWaitForResponse", "([B)[B");
    jmethodID immediate = (*env)->GetStaticMethodID(env, cls, "guiCallbackImmediate", "([B)Z");
    if (wait == NULL || immediate == NULL || failed(env)) {
        return -1;
    }
    int stack[MAX_DEPTH];
    int depth = 0;
    char *input = strdup("");
    int result = 0;
    int current = 0;
    while (current < count) {
        if (exitRequested) {
            break;
        }
        Step *step = &steps[current];
        long pause = sleepOf(step->rules);
        if (pause > 0) {
            sleepMillis(pause);
        }
        char *message = substitute(step->json, input);
        jbyteArray request = toBytes(env, message);
        free(message);
        if (hasWord(step->rules, "now")) {
            (*env)->CallStaticBooleanMethod(env, cls, immediate, request);
            (*env)->DeleteLocalRef(env, request);
            if (failed(env)) {
                result = -1;
                break;
            }
            current++;
            continue;
        }
        jbyteArray answer = (*env)->CallStaticObjectMethod(env, cls, wait, request);
        (*env)->DeleteLocalRef(env, request);
        if (failed(env) || answer == NULL) {
            result = -1;
            break;
        }
        int length = (*env)->GetArrayLength(env, answer);
        unsigned char *reply = malloc(length + 1);
        (*env)->GetByteArrayRegion(env, answer, 0, length, (jbyte *) reply);
        reply[length] = '\0';
        (*env)->DeleteLocalRef(env, answer);

        int isBack;
        long value;
        readAnswer(step->function, reply, length, &isBack, &value);
        // The text typed into an input (OK) or a prompt is kept for the $INPUT of later steps.
        if (length > 5 && ((step->function == 70 && reply[4] == 1) || (step->function == 140 && !isBack))) {
            free(input);
            input = strdup((char *) reply + 5);
        }
        free(reply);

        char *target = matchRule(step->rules, isBack, value);
        if (target == NULL || strcmp(target, "NEXT") == 0) {
            current++;
        } else if (strcmp(target, "END") == 0) {
            current = count;
        } else if (strcmp(target, "ERROR") == 0) {
            result = -1;
            current = count;
        } else if (strcmp(target, "BACK") == 0) {
            current = depth > 0 ? stack[--depth] : count;
        } else {
            int found = -1;
            for (int i = 0; i < count; i++) {
                if (strcmp(steps[i].label, target) == 0) {
                    found = i;
                    break;
                }
            }
            if (found < 0) {
                fprintf(stderr, "NDasFrame stand-in: no step labelled %s\n", target);
                result = -1;
                current = count;
            } else {
                // A menu item's step returns to its menu on BACK.
                if (step->function == 111 && depth < MAX_DEPTH) {
                    stack[depth++] = current;
                }
                current = found;
            }
        }
        free(target);
    }
    free(input);
    return result;
}

/*
 * Runs the session of the vehicle being diagnosed: 0 when the user leaves it, -2 when the
 * vehicle's session file is missing or holds no step, -1 on any other error.
 */
JNIEXPORT jint JNICALL Java_com_TD_Model_Diagnose_RunDiagnose(JNIEnv *env, jobject thiz) {
    exitRequested = 0;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    char *libPath = callPath(env, cls, "CallbackLibPath");
    char *dataPath = callPath(env, cls, "guiCallBackGetDBDataPath");
    if (dataPath == NULL) {
        free(libPath);
        return -1;
    }
    fprintf(stderr, "NDasFrame stand-in: vehicle %s, session %s\n", libPath == NULL ? "?" : libPath, dataPath);
    free(libPath);
    char *text = readFile(dataPath);
    free(dataPath);
    if (text == NULL) {
        return -2;
    }
    Step *steps = NULL;
    int count = parseSession(text, &steps);
    int result;
    if (count < 0) {
        result = -1;
    } else if (count == 0) {
        result = -2;
    } else {
        result = play(env, cls, steps, count);
    }
    free(steps);
    free(text);
    return result;
}

JNIEXPORT void JNICALL Java_com_TD_Model_Diagnose_ExitDiagnose(JNIEnv *env, jobject thiz) {
    exitRequested = 1;
}

/* The vehicle list of a package: its Config.bin is plain JSON here. "" when it is missing. */
JNIEXPORT jstring JNICALL Java_com_TD_Model_Diagnose_ReadCFG(JNIEnv *env, jobject thiz, jbyteArray pathArray) {
    char *path = fromBytes(env, pathArray);
    char *text = path == NULL ? NULL : readFile(path);
    free(path);
    jstring result = (*env)->NewStringUTF(env, text == NULL ? "" : text);
    free(text);
    return result;
}

/* Appends text to a growing buffer. */
static void append(char **buffer, size_t *length, size_t *capacity, const char *text, size_t count) {
    if (*length + count + 1 > *capacity) {
        *capacity = (*length + count + 1) * 2;
        *buffer = realloc(*buffer, *capacity);
    }
    memcpy(*buffer + *length, text, count);
    *length += count;
    (*buffer)[*length] = '\0';
}

/* Appends a JSON string of the count characters of XML text at text (entities decoded). */
static void appendString(char **buffer, size_t *length, size_t *capacity, const char *text, size_t count) {
    static const char *entities[] = {"&quot;", "\"", "&apos;", "'", "&lt;", "<", "&gt;", ">", "&amp;", "&"};
    append(buffer, length, capacity, "\"", 1);
    for (size_t i = 0; i < count; i++) {
        const char *c = text + i;
        for (int e = 0; e < 10 && text[i] == '&'; e += 2) {
            size_t entityLength = strlen(entities[e]);
            if (i + entityLength <= count && strncmp(text + i, entities[e], entityLength) == 0) {
                c = entities[e + 1];
                i += entityLength - 1;
                break;
            }
        }
        if (*c == '"' || *c == '\\') {
            append(buffer, length, capacity, "\\", 1);
        }
        if (*c != '\n' && *c != '\r' && *c != '\t') {
            append(buffer, length, capacity, c, 1);
        }
    }
    append(buffer, length, capacity, "\"", 1);
}

/* The value of attribute name inside the tag [tag, end): start and length, 0 when missing. */
static size_t attribute(const char *tag, const char *end, const char *name, const char **value) {
    size_t nameLength = strlen(name);
    for (const char *p = tag; p + nameLength + 2 < end; p++) {
        if ((p[-1] == ' ' || p[-1] == '\t' || p[-1] == '\n') && strncmp(p, name, nameLength) == 0
                && p[nameLength] == '=' && p[nameLength + 1] == '"') {
            const char *start = p + nameLength + 2;
            const char *close = strchr(start, '"');
            if (close == NULL || close > end) {
                return 0;
            }
            *value = start;
            return close - start;
        }
    }
    return 0;
}

/*
 * The log bundles that LogConfig.xml names, as {"Items":[{"Log_describe","Log_vehicle",
 * "Log_version","Log_files":[...]}]}. "" when the file is missing.
 */
JNIEXPORT jstring JNICALL Java_com_TD_Model_Diagnose_ParseLogConfig(JNIEnv *env, jobject thiz, jbyteArray dummyarg) {
    char *path = fromBytes(env, dummyarg);
    char *xml = path == NULL ? NULL : readFile(path);
    free(path);
    if (xml == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    size_t length = 0;
    size_t capacity = 256;
    char *json = malloc(capacity);
    json[0] = '\0';
    append(&json, &length, &capacity, "{\"Items\":[", 10);
    int items = 0;
    for (char *item = strstr(xml, "<Item"); item != NULL; item = strstr(item + 5, "<Item")) {
        char *tagEnd = strchr(item, '>');
        char *itemEnd = strstr(item, "</Item>");
        if (tagEnd == NULL) {
            break;
        }
        if (itemEnd == NULL) {
            itemEnd = tagEnd;
        }
        static const char *names[] = {"describe", "vehicle", "version"};
        static const char *keys[] = {"\"Log_describe\":", "\"Log_vehicle\":", "\"Log_version\":"};
        if (items++ > 0) {
            append(&json, &length, &capacity, ",", 1);
        }
        append(&json, &length, &capacity, "{", 1);
        for (int i = 0; i < 3; i++) {
            const char *value = "";
            size_t count = attribute(item + 5, tagEnd, names[i], &value);
            append(&json, &length, &capacity, keys[i], strlen(keys[i]));
            appendString(&json, &length, &capacity, value, count);
            append(&json, &length, &capacity, ",", 1);
        }
        append(&json, &length, &capacity, "\"Log_files\":[", 13);
        int files = 0;
        for (char *file = strstr(tagEnd, "<File>"); file != NULL && file < itemEnd; file = strstr(file + 6, "<File>")) {
            char *start = file + 6;
            char *close = strstr(start, "</File>");
            if (close == NULL) {
                break;
            }
            if (files++ > 0) {
                append(&json, &length, &capacity, ",", 1);
            }
            appendString(&json, &length, &capacity, start, close - start);
        }
        append(&json, &length, &capacity, "]}", 2);
    }
    append(&json, &length, &capacity, "]}", 2);
    jstring result = (*env)->NewStringUTF(env, json);
    free(json);
    free(xml);
    return result;
}

JNIEXPORT void JNICALL Java_com_TD_Model_Diagnose_NexzTest(JNIEnv *env, jobject thiz) {
}
